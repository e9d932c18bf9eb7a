/*
 * Full-window overlay that is added to the activity's decor view to catch touches. Each down is
 * reported as the index of the first registered region containing it, or -1 when none does.
 * Regions are rectangles built with InfoBuilder, either from a RectF or from a view's on-screen
 * position. detach() removes the overlay and forgets every region. Width and height default to
 * MATCH_PARENT and are read when attach() adds the view, so the chainable setters must be called
 * before it.
 */
package com.welnolix.video.view.skin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于拦截一些事件
 */

@SuppressLint("ViewConstructor")
public class BlockTouchView extends View {
    /**
     * Order matters: the first region containing the down point wins, so overlapping regions
     * resolve to the lower index.
     */
    protected final List<RegionInfo> regionInfos = new ArrayList<>(3);
    /**
     * By default the view covers the whole decor view.
     */
    private int width = ViewGroup.LayoutParams.MATCH_PARENT;
    private int height = ViewGroup.LayoutParams.MATCH_PARENT;
    private Activity activity;
    private boolean showing = false;
    private RegionTouchListener regionTouchListener;

    /**
     * Focusable in touch mode so that requestFocus in attach() can give the overlay focus.
     */
    public BlockTouchView(@NonNull Activity activity, RegionTouchListener listener) {
        super(activity);
        this.activity = activity;
        this.regionTouchListener = listener;
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    private boolean callTouchDown(MotionEvent motionEvent) {
        if (this.regionInfos == null) {
            return this.regionTouchListener.onDown(-1);
        }
        // Example: region 0 at offset (0,0) with size 100x100 and region 1 at (50,50) with size
        // 100x100. A down at (60,60) reports 0, and a down at (200,200) reports -1.
        for (int i = 0; i < this.regionInfos.size(); i++) {
            // Event coordinates are relative to this overlay. They match the screen positions
            // stored by InfoBuilder.view only while the overlay starts at the screen origin.
            if (isInRegion(this.regionInfos.get(i), motionEvent.getX(), motionEvent.getY())) {
                return this.regionTouchListener.onDown(i);
            }
        }
        return this.regionTouchListener.onDown(-1);
    }

    private void clearInfos() {
        List<RegionInfo> list = this.regionInfos;
        if (list != null) {
            list.clear();
        }
    }

    /**
     * RectF values are copied as they are, so the rect must already be in the overlay's coordinate
     * space.
     */
    private static void obtainViewLayout(RectF rectF, RegionInfo regionInfo) {
        regionInfo.offsetX = rectF.left;
        regionInfo.offsetY = rectF.top;
        regionInfo.width = rectF.width();
        regionInfo.height = rectF.height();
    }

    /**
     * Records the view's current screen position and size, so it must be called after that view is
     * laid out. Otherwise the region comes out zero-sized.
     */
    private static void obtainViewLayout(View view, RegionInfo regionInfo) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        regionInfo.offsetX = (float) location[0];
        regionInfo.offsetY = (float) location[1];
        regionInfo.width = (float) view.getWidth();
        regionInfo.height = (float) view.getHeight();
    }

    public BlockTouchView addRegionInfo(RegionInfo regionInfo) {
        this.regionInfos.add(regionInfo);
        return this;
    }

    public BlockTouchView addRegionInfo(List<RegionInfo> list) {
        this.regionInfos.addAll(list);
        return this;
    }

    public BlockTouchView attach() {
        ((ViewGroup) this.activity.getWindow().getDecorView()).addView(this, new ViewGroup.LayoutParams(this.width, this.height));
        this.showing = true;
        requestFocus();
        return this;
    }

    public void detach() {
        this.showing = false;
        ((ViewGroup) this.activity.getWindow().getDecorView()).removeView(this);
        // Regions are cleared on detach, so an overlay that is attached again needs its regions
        // added again.
        clearInfos();
    }

    public BlockTouchView height(int height) {
        this.height = height;
        return this;
    }

    protected boolean isInRegion(RegionInfo regionInfo, float x, float y) {
        float left = regionInfo.offsetX;
        float top = regionInfo.offsetY;
        float right = regionInfo.width + left;
        float bottom = regionInfo.height + top;
        // Edges are inclusive. With offset (10,20) and size 30x40, x from 10 to 40 and y from 20
        // to 60 all match.
        return left <= x && right >= x && top <= y && bottom >= y;
    }

    public boolean isShowing() {
        return this.showing;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Only a down is passed to the listener; every other event is consumed here without
        // action.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            return callTouchDown(motionEvent);
        }
        return true;
    }

    public BlockTouchView width(int width) {
        this.width = width;
        return this;
    }

    public interface RegionTouchListener {
        /**
         * regionIndex is the list position of the hit region, or -1. The returned value becomes
         * onTouchEvent's result for that down.
         */
        boolean onDown(int regionIndex);
    }

    public static class RegionInfo {
        public float height;
        public float offsetX;
        public float offsetY;
        public float width;
    }

    public static class InfoBuilder {
        /**
         * Each builder fills one RegionInfo. get() always returns that same object, and a later
         * rect() or view() call overwrites it.
         */
        private final RegionInfo regionInfo = new RegionInfo();

        public RegionInfo get() {
            return this.regionInfo;
        }

        public InfoBuilder rect(RectF rectF) {
            BlockTouchView.obtainViewLayout(rectF, this.regionInfo);
            return this;
        }

        public InfoBuilder view(View view) {
            BlockTouchView.obtainViewLayout(view, this.regionInfo);
            return this;
        }
    }
}
