/*
 * Routes touches on a ZoomTouchView to a list of BaseFilter tools and paints their overlays after
 * the base drawing. On each down event the tools are asked from last added to first, and the first
 * that accepts becomes the active tool for the rest of the gesture. Later moves, two-finger starts
 * and lifts go to that tool; when the touch ends it is cleared and the listener is told.
 */
package com.welnolix.perfectme.view.gltouch;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import app.brush.BaseFilter;

/**
 * Touch layer over an editor's texture view that passes touches to its touch tools (last added
 * first) and draws their overlays. A one-finger touch that no tool takes pans the image when
 * default single move is on; two fingers pinch as in ZoomTouchView unless a tool refuses.
 */
public class GLOperateView extends ZoomTouchView {

    public interface OperateListener {
        void onTouchEnd();
    }

    /**
     * Kept in the order added; each listed tool has this view as its host.
     */
    private final List<BaseFilter> operates = new ArrayList<>();
    private BaseFilter activeOperate;
    private boolean defSingleMove = true;
    private OperateListener operateListener;

    public GLOperateView(Context context) {
        this(context, null);
    }

    public GLOperateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GLOperateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    /** Replaces the tools with this one; null leaves none. */
    public void setTouchOperate(BaseFilter operate) {
        // Old tools are detached from this view before the list is emptied.
        for (BaseFilter old : operates) old.setHost(null);
        operates.clear();
        activeOperate = null;
        addTouchOperate(operate);
    }

    public void addTouchOperate(BaseFilter operate) {
        // A null or already listed tool is not added, but the view still redraws.
        if (operate != null && !operates.contains(operate)) {
            operates.add(operate);
            operate.setHost(this);
        }
        invalidate();
    }

    public void setDefSingleMove(boolean defSingleMove) {
        this.defSingleMove = defSingleMove;
    }

    public void setOperateViewListener(OperateListener listener) {
        this.operateListener = listener;
    }

    @Override
    protected boolean onTouchDown(float x, float y) {
        activeOperate = null;
        // Example: with tools A then B, B is asked first; if B refuses and A accepts, A becomes
        // active and later tools are not asked.
        for (int i = operates.size() - 1; i >= 0; i--) {
            if (operates.get(i).onTouchDown(x, y)) {
                activeOperate = operates.get(i);
                break;
            }
        }
        // touchEnabled is on only when no tool took the touch and default single move is on.
        touchEnabled = activeOperate == null && defSingleMove;
        return activeOperate != null;
    }

    @Override
    protected void onTouchMove(float x, float y) {
        if (activeOperate != null) activeOperate.onTouchMove(x, y);
    }

    @Override
    protected boolean canStartGesture(MotionEvent event) {
        // Without an active tool a two-finger gesture may always start; otherwise the tool's
        // onTouchBegin decides.
        return activeOperate == null || activeOperate.onTouchBegin(event);
    }

    @Override
    protected void onTwoFingerMove(MotionEvent event) {
        if (activeOperate != null) activeOperate.onTouchRelease(event);
    }

    @Override
    protected boolean canProcessTouchUp(MotionEvent event) {
        // Same rule as for starting: with an active tool its onTouchCancel decides whether the
        // lift is handled.
        return activeOperate == null || activeOperate.onTouchCancel(event);
    }

    @Override
    protected void onTouchUp(float x, float y) {
        if (activeOperate != null) activeOperate.onTouchUp(x, y);
        // Cleared so the next down event picks a tool afresh.
        activeOperate = null;
        if (operateListener != null) operateListener.onTouchEnd();
    }

    @Override
    protected void onBounceEnd() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Overlays are drawn in add order, so the last added tool, the one asked first for
        // touches, is painted on top.
        for (BaseFilter operate : operates) {
            operate.drawOverlay(canvas);
        }
    }
}
