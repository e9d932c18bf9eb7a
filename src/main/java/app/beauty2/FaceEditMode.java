/*
 * Lists the five face editing modes as plain constants without data.
 */
package app.beauty2;

public enum FaceEditMode {
    FACE,
    TOUCH_UP,
    AUTO_BEAUTY,
    FACE_PLUMP,
    EYES,
}
