/*
 * Holds drawing data for one segment on a timeline: start, end and duration times, a mark bitmap,
 * a colour set, a selection id, the mark placement, and two flags for whether to paint the mark
 * and the background mantle.
 */
package com.welnolix.video.bean;

import android.graphics.Bitmap;

public class SegmentInfoBean {

    //起始时间
    private long startTime;
    //用于标记的bitmap
    private Bitmap markBitmap;
    //需要绘制标记的类型
    private MoveType moveType = MoveType.LEFT;
    //颜色信息，包括顶部标记，背景色，和底部选择框
    private SegmentMarkColorBean segmentMarkColorBean;
    //底部选择框的id
    private int id;
    //是否需要绘制背景，包含背景色和底部选择框
    private boolean drawMantle = true;
    //是否需要画顶部的标记
    private boolean drawMark = true;

    //持续时间
    private long duration;
    //结束时间
    private long endTime;


    /**
     * Leaves both draw flags true, moveType LEFT and all times zero.
     */
    public SegmentInfoBean() {

    }

    /**
     * isShowMask sets drawMark and isShowFocus sets drawMantle; start, end and duration are stored
     * as given, with no check that end minus start equals duration.
     */
    public SegmentInfoBean(int id, long startTime, long endTime, long duration, boolean isShowMask, boolean isShowFocus) {
        this.id = id;
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = duration;
        this.drawMark = isShowMask;
        this.drawMantle = isShowFocus;
    }

    public long getDuration() {
        return duration;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getId() {
        return id;
    }

    /**
     * Null until setMarkBitmap is called.
     */
    public Bitmap getMarkBitmap() {
        return markBitmap;
    }

    /**
     * Returns LEFT unless setMoveType was called; neither constructor sets it.
     */
    public MoveType getMoveType() {
        return moveType;
    }

    public SegmentMarkColorBean getSegmentMarkColorBean() {
        return segmentMarkColorBean;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isDrawMantle() {
        return drawMantle;
    }

    public boolean isDrawMark() {
        return drawMark;
    }

    public void setDrawMantle(boolean drawMantle) {
        this.drawMantle = drawMantle;
    }

    public void setDrawMark(boolean drawMark) {
        this.drawMark = drawMark;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMarkBitmap(Bitmap markBitmap) {
        this.markBitmap = markBitmap;
    }

    public void setMoveType(MoveType moveType) {
        this.moveType = moveType;
    }

    public void setSegmentMarkColorBean(SegmentMarkColorBean segmentMarkColorBean) {
        this.segmentMarkColorBean = segmentMarkColorBean;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Three placements for the mark; the bean only stores the chosen one.
     */
    public enum MoveType {
        LEFT, MID, RIGHT
    }
}
