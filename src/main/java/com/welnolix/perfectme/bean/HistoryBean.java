/*
 * Snapshot of one deformation or filter step for undo. It holds vertex arrays, scale and offsets,
 * plus fields used by only some constructors: progress, mode and time; hue and alpha; and the
 * freeze switch. Each constructor sets its own subset and leaves the rest at 0, null or false.
 * Arrays are stored by reference, so a caller that keeps editing the same array also changes the
 * saved step.
 */
package com.welnolix.perfectme.bean;

public class HistoryBean {

    private float[] verts;      // 顶点
    private float[] faceTempVerts;
    private float scale;            // 变形缩放
    private float offsetX;
    private float offsetY;
    private int progress;
    private int mode;

    //滤镜 相关变量
    private float hue;      //色值
    private float alpha;    //强度

    /**
     * Public and starting at -1. isReset is true only above 0, so both -1 and 0 mean "not a
     * reset".
     */
    public int resetOp = -1;
    private long time;
    private boolean hasFreeze;  //自动冻结开关状态

    public HistoryBean() {
    }

    /**
     * Geometry-only step. faceTempVerts stays null, and hue, alpha, progress, mode and time stay
     * 0.
     */
    public HistoryBean(float[] verts, float scale, float offsetX, float offsetY) {
        this.verts = verts;
        this.scale = scale;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * The only constructor that sets faceTempVerts, progress, mode and time.
     */
    public HistoryBean(float[] verts,float[] faceTempVerts, float scale, float offsetX, float offsetY, int progress, int mode,long time) {
        this.verts = verts;
        this.faceTempVerts = faceTempVerts;
        this.scale = scale;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.progress = progress;
        this.mode = mode;
        this.time = time;
    }

    /**
     * Filter step: stores geometry plus hue and alpha. faceTempVerts is null and hasFreeze is
     * false.
     */
    public HistoryBean(float[] verts, float scale, float offsetX, float offsetY, float hue, float alpha) {
        this.verts = verts;
        this.scale = scale;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.hue = hue;
        this.alpha = alpha;
    }

    /**
     * Stores geometry plus the freeze switch state. Filter values and progress stay 0.
     */
    public HistoryBean(float[] verts, float scale, float offsetX, float offsetY, boolean hasFreeze) {
        this.verts = verts;
        this.scale = scale;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.hasFreeze = hasFreeze;
    }

    public boolean isReset() {
        return resetOp > 0;
    }

    public float getAlpha() {
        return alpha;
    }

    public float[] getFaceTempVerts() {
        return faceTempVerts;
    }

    public float getHue() {
        return hue;
    }

    public int getMode() {
        return mode;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public int getProgress() {
        return progress;
    }

    public float getScale() {
        return scale;
    }

    public long getTime() {
        return time;
    }

    public float[] getVerts() {
        return verts;
    }

    public boolean isHasFreeze() {
        return hasFreeze;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setFaceTempVerts(float[] faceTempVerts) {
        this.faceTempVerts = faceTempVerts;
    }

    public void setHasFreeze(boolean hasFreeze) {
        this.hasFreeze = hasFreeze;
    }

    public void setHue(float hue) {
        this.hue = hue;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setVerts(float[] verts) {
        this.verts = verts;
    }
}
