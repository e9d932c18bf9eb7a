package com.welnolix.perfectme.bean.expression;

/**
 * The crop around one face for the expression feature: its size, padding (border) and centre in
 * the detect bitmap, the tilt angle in degrees, and, once an expression is applied, the
 * expression's size and its centre in 0..1 texture space.
 */
public class FaceCropBean {
    public float angle;
    public int cropWidth;
    public int cropHeight;
    public int border;
    public int centerXInDetectBitmap;
    public int centerYInDetectBitmap;
    /**
     * These stay 0 until an expression is applied. The centre is a fraction of the texture, so 0.5
     * is the middle.
     */
    public float cenXInTexture;
    public float cenYInTexture;
    public int resultWidth;
    public int resultHeight;

    public FaceCropBean(float angle, int cropWidth, int cropHeight, int border, int centerXInDetectBitmap, int centerYInDetectBitmap) {
        this.angle = angle;
        this.cropWidth = cropWidth;
        this.cropHeight = cropHeight;
        this.border = border;
        this.centerXInDetectBitmap = centerXInDetectBitmap;
        this.centerYInDetectBitmap = centerYInDetectBitmap;
    }

    /**
     * Also copies the four result fields that the main constructor leaves at 0, so a copy keeps an
     * applied expression.
     */
    public FaceCropBean(FaceCropBean other) {
        this(other.angle, other.cropWidth, other.cropHeight, other.border, other.centerXInDetectBitmap, other.centerYInDetectBitmap);
        this.cenXInTexture = other.cenXInTexture;
        this.cenYInTexture = other.cenYInTexture;
        this.resultWidth = other.resultWidth;
        this.resultHeight = other.resultHeight;
    }
}
