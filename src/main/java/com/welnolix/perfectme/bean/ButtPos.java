package com.welnolix.perfectme.bean;

/**
 * Position of the hip control on the photo screen: its center, rotation (radians) and size, in
 * view pixels until the screen maps them onto the image.
 */
public class ButtPos {
    private float centerX;
    private float centerY;
    /**
     * Radians, not degrees: convert before passing it to Canvas.rotate, which takes degrees.
     */
    private float radian;
    private float width;
    private float height;

    public ButtPos(float centerX, float centerY, float radian, float width, float height) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.radian = radian;
        this.width = width;
        this.height = height;
    }

    public float getCenterX() {
        return centerX;
    }

    /**
     * The setters let the screen rewrite centre and size in place; the rotation has no setter and
     * stays as built.
     */
    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public float getRadian() {
        return radian;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }
}
