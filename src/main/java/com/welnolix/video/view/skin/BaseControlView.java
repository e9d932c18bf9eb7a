/*
 * Touch view that forwards each gesture callback to an enclosing TransformView. It finds that view
 * two levels up the parent chain when attached to a window and drops it on detach. With no
 * TransformView the callbacks do nothing, but touchDown still returns true so the gesture keeps
 * arriving. It also holds an optional ImageZoomController, whose scale getCurrentScale reports and
 * which defaults to 1.
 */
package com.welnolix.video.view.skin;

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

public class BaseControlView extends BaseTouchView {
    /**
     * Set through setTransformHelper and may stay null, which getCurrentScale treats as scale 1.
     */
    public ImageZoomController transformHelper;
    protected boolean isTwoFinger;
    public TransformView transformView;
    protected float touchMoveX;
    protected float touchMoveY;

    public BaseControlView(@NonNull Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public BaseControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /**
     * The cast fails when there is no grandparent or when the grandparent is not a TransformView.
     * The exception is swallowed, so transformView keeps its previous value (null at first and
     * after a detach) and forwarding is skipped.
     */
    private void init() {
        try {
            this.transformView = (TransformView) getParent().getParent();
        } catch (Exception e) {
        }
    }

    @Override
    protected void attachViewToParent(View child, int index, ViewGroup.LayoutParams params) {
        super.attachViewToParent(child, index, params);
    }

    protected float getCurrentScale() {
        ImageZoomController imageZoomController = this.transformHelper;
        if (imageZoomController == null) {
            return 1.0f;
        }
        return imageZoomController.getScale();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The chain is looked up on every attach, so a view moved under a new parent picks up the
        // new TransformView.
        init();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the reference stops a detached view from forwarding touches or keeping the
        // TransformView referenced.
        this.transformView = null;
    }

    public void release() {
    }

    public void setTransformHelper(ImageZoomController imageZoomController) {
        this.transformHelper = imageZoomController;
    }

    @Override
    public boolean touchDown(MotionEvent event) {
        // Each callback reads the field once into a local, checks it for null and forwards the
        // same event unchanged.
        TransformView transformView = this.transformView;
        if (transformView != null) {
            return transformView.touchDown(event);
        }
        // Even with nothing to forward to, true is returned so the rest of the gesture is still
        // delivered here.
        return true;
    }

    @Override
    public void touchMoved(MotionEvent event) {
        TransformView transformView = this.transformView;
        if (transformView != null) {
            transformView.touchMoved(event);
        }
    }

    @Override
    public void touchPointerDown(MotionEvent event) {
        TransformView transformView = this.transformView;
        if (transformView != null) {
            transformView.touchPointerDown(event);
        }
    }

    @Override
    public void touchPointerMoved(MotionEvent event) {
        TransformView transformView = this.transformView;
        if (transformView != null) {
            transformView.touchPointerMoved(event);
        }
    }

    @Override
    public void touchPointerUp(MotionEvent event) {
        TransformView transformView = this.transformView;
        if (transformView != null) {
            transformView.touchPointerUp(event);
        }
    }

    @Override
    public void touchUp(MotionEvent event) {
        TransformView transformView = this.transformView;
        if (transformView != null) {
            transformView.touchUp(event);
        }
    }
}
