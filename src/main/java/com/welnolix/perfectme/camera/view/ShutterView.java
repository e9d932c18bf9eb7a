/*
 * Round shutter button drawn in onDraw from a full-size icon drawable, a blurred grey ring under a
 * coloured ring, and a red progress arc starting at the top. setMode switches among four states:
 * idle shows a confirm icon with no ring, while camera, record and record-finished each show their
 * own inner icon and ring colour. A change is applied at once when the view has a size, or posted
 * until later otherwise. Leaving idle starts a 200 ms animation, returning to idle cancels it, and
 * setProgress drives the arc while active.
 */
package com.welnolix.perfectme.camera.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;

import com.welnolix.perfectme.R;

import app.util7.DensityUtil;
import app.util6.GeometryUtils;

public class ShutterView extends View {

    private static final int MODE_IDLE = 0;
    private static final int MODE_CAMERA = 1;
    private static final int MODE_RECORD = 2;
    private static final int MODE_RECORD_FINISHED = 3;

    private Paint ringPaint;
    private Paint progressPaint;
    private Paint shadowPaint;

    private Drawable icon;
    private float progress;

    /**
     * Starts at -1 rather than MODE_IDLE so the setMode(MODE_IDLE) call in init is not skipped as
     * a repeat.
     */
    private int mode = -1;
    private boolean active;
    private int strokeWidth;

    private float baseScale = 1f;

    private float animFraction = 1f;
    private ValueAnimator animator;

    public ShutterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Computed before initPaints, because all three paints read strokeWidth.
        strokeWidth = DensityUtil.dp(2.67f);
        initPaints();
        setMode(MODE_IDLE);
    }

    private void initPaints() {
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(0xffff5571);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStyle(Paint.Style.STROKE);

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setStyle(Paint.Style.STROKE);

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(0xff999999);
        shadowPaint.setStrokeWidth(strokeWidth);
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setMaskFilter(new BlurMaskFilter(2, BlurMaskFilter.Blur.NORMAL));
    }

    /**
     * Cancels any running animation first so only one runs. On end it strips the listeners but
     * keeps the animator reference.
     */
    private void startAnimation() {
        cancelAnimation();
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(200);
        animator.addUpdateListener(va -> {
            animFraction = (float) va.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animator != null) {
                    animator.removeAllUpdateListeners();
                    animator.removeAllListeners();
                }
            }
        });
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator = null;
        }
        // Reset even when nothing was running, so the fraction reads as finished.
        animFraction = 1f;
    }

    private void resetToIdle() {
        Runnable action = () -> {
            active = false;
            mode = MODE_IDLE;
            progress = 0;
            icon = AppCompatResources.getDrawable(getContext(), R.drawable.icon_filter_bar_confirm_white);
            baseScale = 1f;
            invalidate();
        };
        // With no size yet, the reset is posted. Until it runs, getMode and setMode's repeat check
        // still see the previous mode.
        if (getWidth() == 0 || getHeight() == 0) {
            post(action);
        } else {
            action.run();
        }
    }

    /**
     * Camera mode clears progress; the record modes keep it, so a recording's arc survives the
     * switch to record-finished. Values outside the three modes still set mode and active but keep
     * the old icon and ring colour.
     */
    private void showMode(int mode) {
        Runnable action = () -> {
            this.mode = mode;
            baseScale = 1f;
            active = true;
            if (mode == MODE_CAMERA) {
                progress = 0;
                icon = AppCompatResources.getDrawable(getContext(), R.drawable.icon_camera_shutter_inner_white);
                ringPaint.setColor(0xffffffff);
            } else if (mode == MODE_RECORD) {
                icon = AppCompatResources.getDrawable(getContext(), R.drawable.icon_camera_shutter_inner_red);
                ringPaint.setColor(0xffa5a5a5);
            } else if (mode == MODE_RECORD_FINISHED) {
                icon = AppCompatResources.getDrawable(getContext(), R.drawable.icon_camera_shutter_inner_white);
                ringPaint.setColor(0xffa5a5a5);
            }
            invalidate();
        };
        if (getWidth() == 0 || getHeight() == 0) {
            post(action);
        } else {
            action.run();
        }
    }

    public int getMode() {
        return mode;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring radius is 0.36 of the width: a 200 px wide view gives a radius of 72 px around
        // the centre of both width and height.
        float innerRadius = 0.72f;
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float radius = getWidth() * innerRadius / 2f;
        // 绘制图标
        if (icon != null) {
            icon.setBounds(0, 0, getWidth(), getHeight());
            icon.draw(canvas);
        }
        if (active) {
            // 绘制外圈
            float left = centerX - radius;
            float top = centerY - radius;
            float right = centerX + radius;
            float bottom = centerY + radius;
            canvas.drawArc(left, top, right, bottom, 0, 360, false, shadowPaint);
            canvas.drawArc(left, top, right, bottom, 0, 360, false, ringPaint);
        }
        // 绘制进度
        if (active && !GeometryUtils.FloatCompare.equalsEpsilon(progress, 0)) {
            canvas.drawArc(centerX - radius,
                    centerY - radius,
                    centerX + radius,
                    centerY + radius,
                    -90,
                    360f * progress,
                    false,
                    progressPaint);
        }
    }

    /**
     * Unknown values change nothing except the animation step below. Leaving idle animates, going
     * back to idle cancels, and a move between two non-idle modes leaves any running animation
     * alone.
     */
    public void setMode(int mode) {
        int lastMode = this.mode;
        if (mode == lastMode) {
            return;
        }
        if (mode == MODE_IDLE) {
            resetToIdle();
        } else if (mode == MODE_CAMERA) {
            showMode(MODE_CAMERA);
        } else if (mode == MODE_RECORD) {
            showMode(MODE_RECORD);
        } else if (mode == MODE_RECORD_FINISHED) {
            showMode(MODE_RECORD_FINISHED);
        }
        // 有动画的模式变化
        if (lastMode == MODE_IDLE) {
            startAnimation();
        } else if (mode == MODE_IDLE) {
            cancelAnimation();
        }
    }

    /**
     * Stored and redrawn with no clamping; it only shows while active.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

}
