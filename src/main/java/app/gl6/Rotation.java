package app.gl6;

/**
 * Rotation of an image in quarter turns, used to pick texture coordinates.
 */
public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270
}
