package model;

/**
 * Face pose measured when a photo is imported for hair editing: head tilt in degrees, the side
 * and up turn from the pose matrix, and the face's share of the image.
 */
public final class HairParam {
    private final float roll;
    private final float yaw;
    private final float pitch;
    private final float faceRatio;

    public HairParam(float roll, float yaw, float pitch, float faceRatio) {
        this.roll = roll;
        this.yaw = yaw;
        this.pitch = pitch;
        this.faceRatio = faceRatio;
    }

    public float roll() {
        return roll;
    }

    public float yaw() {
        return yaw;
    }

    public float pitch() {
        return pitch;
    }

    public float faceRatio() {
        return faceRatio;
    }
}
