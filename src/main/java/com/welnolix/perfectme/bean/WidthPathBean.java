/*
 * Describes one drawn path with a width: an android Path with radius, add mode and touch points
 * grouped into lists. It can also carry a color, float parameters, a skin mode, a mask radius, and
 * fill, clear, protect and picker flags. Each constructor fills only the fields it takes; the rest
 * keep Java defaults, and resetOp and deleteOp start at -1. Once either op counter is set above
 * zero, isReset or isDelete reports true.
 */
package com.welnolix.perfectme.bean;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class WidthPathBean {
    public Path path;
    public float radius;
    public boolean addMode;
    /**
     * Stored by reference as passed to a constructor or setPointList, with no copy made. Changes
     * the caller makes to those lists show through getPointList.
     */
    protected List<List<PointF>> pointList;
    public float maskRadius;
    public int resetOp = -1;  //大于0时重绘
    public int deleteOp = -1;//大于0时删除
    private int color;
    private float[] params;
    private int skinMode;
    private boolean isFill;
    private boolean isClear;
    /**
     * None of these four public flags is set by a constructor, so they start false until a caller
     * assigns them.
     */
    public boolean makePaletteColor;
    public boolean skinPaletteColor;
    public boolean skinPickerColor;
    public boolean makePickerColor;
    private boolean protect;

    public WidthPathBean() {
    }

    public WidthPathBean(Path path, float radius, boolean addMode, List<List<PointF>> pointList) {
        this.path = path;
        this.radius = radius;
        this.addMode = addMode;
        this.pointList = pointList;
    }

    public WidthPathBean(Path path, float radius, boolean addMode, List<List<PointF>> pointList, float[] params) {
        this.path = path;
        this.radius = radius;
        this.addMode = addMode;
        this.pointList = pointList;
        this.params = params;
    }

    /**
     * Here maskRadius comes before pointList. The float-then-List order tells this overload apart
     * from the four-argument one that has no mask radius.
     */
    public WidthPathBean(Path path, float radius, boolean addMode, float maskRadius, List<List<PointF>> pointList) {
        this.path = path;
        this.radius = radius;
        this.addMode = addMode;
        this.pointList = pointList;
        this.maskRadius = maskRadius;
    }

    /**
     * In this overload color precedes radius, and skinMode is an int. Params, maskRadius and the
     * flags keep their defaults.
     */
    public WidthPathBean(Path path, int color, float radius, boolean addMode, int skinMode, List<List<PointF>> pointList) {
        this.path = path;
        this.color = color;
        this.radius = radius;
        this.addMode = addMode;
        this.pointList = pointList;
        this.skinMode = skinMode;
    }

    /**
     * pointList stays null with this constructor, so getPointList returns null until setPointList
     * is called.
     */
    public WidthPathBean(Path path, float radius, boolean addMode) {
        this.path = path;
        this.radius = radius;
        this.addMode = addMode;
    }

    public Path getPath() {
        return path;
    }

    public float getRadius() {
        return radius;
    }

    public boolean isAddMode() {
        return addMode;
    }

    public void setAddMode(boolean addMode) {
        this.addMode = addMode;
    }

    public List<List<PointF>> getPointList() {
        return pointList;
    }


    public void setPointList(List<List<PointF>> pointList) {
        this.pointList = pointList;
    }

    /**
     * Builds a new two-point list, start then end; for example (0, 0, 10, 5) gives [(0,0),
     * (10,5)]. That fits as one inner list of pointList.
     */
    public static List<PointF> getPointFList(float x, float y, float x2, float y2) {
        List<PointF> pointFs = new ArrayList<>();
        PointF start = new PointF(x, y);
        PointF end = new PointF(x2, y2);
        pointFs.add(start);
        pointFs.add(end);
        return pointFs;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float[] getParams() {
        return params;
    }

    /**
     * Counts only strictly positive values, so both the default -1 and 0 read as false.
     */
    public boolean isReset() {
        return resetOp > 0;
    }

    public boolean isDelete() {
        return deleteOp > 0;
    }

    public void setFill(boolean fill) {
        isFill = fill;
    }

    public boolean isFill() {
        return isFill;
    }

    public void setParams(float[] params) {
        this.params = params;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setSkinMode(int skinMode) {
        this.skinMode = skinMode;
    }

    public int getSkinMode() {
        return skinMode;
    }

    public void setClear(boolean clear) {
        isClear = clear;
    }

    public boolean isClear() {
        return isClear;
    }

    /**
     * Sets only the fill and clear flags; path and pointList stay null and radius is 0.
     */
    public WidthPathBean(boolean isFill, boolean isClear) {
        this.isFill = isFill;
        this.isClear = isClear;
    }

    public void setProtect(boolean protect) {
        this.protect = protect;
    }

    public boolean isProtect() {
        return protect;
    }
}
