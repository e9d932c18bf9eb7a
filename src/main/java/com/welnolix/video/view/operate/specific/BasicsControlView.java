/*
 * Forwards each of the seven touch callbacks it overrides to the TransformView two levels up in
 * the view hierarchy, so a control overlay can sit inside that view without handling gestures
 * itself. The link is looked up on every attach to a window and dropped on detach, so events are
 * ignored while detached or when the grandparent is another type. A scale factor comes from an
 * optional ImageZoomController and defaults to 1.
 */
package com.welnolix.video.view.operate.specific;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.device2.ImageZoomController;

import com.welnolix.perfectme.view.BaseTouchView;
import com.welnolix.perfectme.view.TransformView;

public class BasicsControlView extends BaseTouchView {

    /**
     * Set by init() on attach and cleared on detach; while null the touch callbacks forward
     * nothing.
     */
    public TransformView transformView;
    public ImageZoomController operateHelper;
    protected float touchMoveX;
    protected float touchMoveY;
    protected boolean isTwoFinger;

    public BasicsControlView(@NonNull Context context) {
        super(context);
        // ViewGroups skip their own drawing by default; clearing the flag lets this view and its
        // subclasses draw.
        setWillNotDraw(false);
    }

    public BasicsControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }


    /**
     * With no parent or a grandparent that is not a TransformView the exception is swallowed and
     * the field keeps its old value, which is null at first and after a detach.
     */
    private void init() {
        try {
            this.transformView = (TransformView) getParent().getParent();
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void attachViewToParent(View child, int index, ViewGroup.LayoutParams params) {
        super.attachViewToParent(child, index, params);
    }

    /**
     * Gives 1 (no zoom) until setOperateHelper supplies a controller.
     */
    protected float getCurrentScale() {
        if (operateHelper == null) {
            return 1f;
        } else {
            return operateHelper.getScale();
        }
    }


    public void setOperateHelper(ImageZoomController operateHelper) {
        this.operateHelper = operateHelper;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        init();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the reference stops a detached view from forwarding events to, or holding on
        // to, its old TransformView.
        transformView = null;
    }


    @Override
    public boolean touchDown(MotionEvent motionEvent) {
        if (this.transformView != null) {
            return this.transformView.touchDown(motionEvent);
        }
        return true;
    }

    @Override
    public void touchMoved(MotionEvent motionEvent) {
        if (this.transformView != null) {
            this.transformView.touchMoved(motionEvent);
        }
    }

    @Override
    public void touchUp(MotionEvent motionEvent) {
        if (this.transformView != null) {
            this.transformView.touchUp(motionEvent);
        }
    }

    @Override
    public void touchCancel(MotionEvent motionEvent) {
        if (this.transformView != null) {
            this.transformView.touchCancel(motionEvent);
        }
    }

    @Override
    public void touchPointerUp(MotionEvent motionEvent) {
        if (this.transformView != null) {
            this.transformView.touchPointerUp(motionEvent);
        }
    }

    @Override
    public void touchPointerDown(MotionEvent motionEvent) {
        if (this.transformView != null) {
            this.transformView.touchPointerDown(motionEvent);
        }
    }

    @Override
    public void touchPointerMoved(MotionEvent motionEvent) {
        if (this.transformView != null) {
            this.transformView.touchPointerMoved(motionEvent);
        }
    }

    public void release() {
    }
}
