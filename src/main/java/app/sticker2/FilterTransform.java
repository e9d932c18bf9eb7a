/*
 * Holds a box as an unrotated position and size plus a rotation in degrees about its own center.
 * Edges and center ignore the rotation, while getBoundingRect applies it. The scale methods
 * differ: one keeps the center fixed, and the other scales every field about the origin.
 */
package app.sticker2;

import android.graphics.Matrix;
import android.graphics.RectF;

import app.util6.GeometryUtils;

//实现了变换，即移动，缩放，旋转
public class FilterTransform {
    public float posX;
    public float posY;
    public float width;
    public float height;
    public float rotation;

    /**
     * The edge getters return the unrotated box; rotation is taken into account only by
     * getBoundingRect.
     */
    public float getBottom() {
        return this.posY + this.height;
    }

    /**
     * Rotates the four corners about the box center and returns the axis-aligned box around them.
     * For example, a 100×50 box at (0, 0) rotated 90° gives left 25, top −25, right 75, bottom 75.
     */
    public RectF getBoundingRect() {
        float left = this.posX;
        float top = this.posY;
        float right = this.posX + this.width;
        float top2 = this.posY;
        float left2 = this.posX + this.width;
        float bottom = this.posY + this.height;
        float right2 = this.posX;
        float bottom2 = this.posY + this.height;
        float[] srcPts = {left, top, right, top2, left2, bottom, right2, bottom2};
        Matrix matrix = new Matrix();
        // Matrix.setRotate takes degrees, so rotation is stored in degrees.
        matrix.setRotate(this.rotation, this.posX + (this.width / 2.0f), this.posY + (this.height / 2.0f));
        matrix.mapPoints(srcPts);
        float minX = GeometryUtils.min(srcPts[0], srcPts[2], srcPts[4], srcPts[6]);
        float minY = GeometryUtils.min(srcPts[1], srcPts[3], srcPts[5], srcPts[7]);
        float maxX = GeometryUtils.max(srcPts[0], srcPts[2], srcPts[4], srcPts[6]);
        float maxY = GeometryUtils.max(srcPts[1], srcPts[3], srcPts[5], srcPts[7]);
        // The result equals RectF(minX, minY, maxX, maxY).
        return new RectF(minX, minY, minX + (maxX - minX), minY + (maxY - minY));
    }

    public float getCenterX() {
        return this.posX + (this.width / 2.0f);
    }

    public float getCenterY() {
        return this.posY + (this.height / 2.0f);
    }

    public float getLeft() {
        return this.posX;
    }

    public float getRight() {
        return this.posX + this.width;
    }

    public float getTop() {
        return this.posY;
    }

    public void translate(float dx, float dy) {
        this.posX += dx;
        this.posY += dy;
    }

    public void rotate(float deg) {
        this.rotation += deg;
    }

    /**
     * The center is saved before resizing and restored afterwards, so the box grows or shrinks
     * about its own middle. Rotation stays the same.
     */
    public void scale(float scaleFactor) {
        float centerX = getCenterX();
        float centerY = getCenterY();
        this.width *= scaleFactor;
        this.height *= scaleFactor;
        setCenter(centerX, centerY);
    }

    /**
     * Scales position and size about the origin, with rotation unchanged. For example, posX 10 and
     * width 40 with a factor of 2 become 20 and 80.
     */
    public void scaleAll(float scaleFactor) {
        this.posX *= scaleFactor;
        this.posY *= scaleFactor;
        this.width *= scaleFactor;
        this.height *= scaleFactor;
    }

    /**
     * The box is placed from the current width and height, so resize first if both change.
     */
    public void setCenter(float x, float y) {
        this.posX = x - (this.width / 2.0f);
        this.posY = y - (this.height / 2.0f);
    }

    public void setPosition(float posX, float posY) {
        this.posX = posX;
        this.posY = posY;
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return "StickerBoxPos{x=" + this.posX + ", y=" + this.posY + ", w=" + this.width + ", h=" + this.height + ", r=" + this.rotation + '}';
    }

    public FilterTransform() {
    }

    /**
     * Copies all five fields, so later changes to either object do not affect the other.
     */
    public FilterTransform(FilterTransform filterTransform) {
        this.posX = filterTransform.posX;
        this.posY = filterTransform.posY;
        this.width = filterTransform.width;
        this.height = filterTransform.height;
        this.rotation = filterTransform.rotation;
    }
}
