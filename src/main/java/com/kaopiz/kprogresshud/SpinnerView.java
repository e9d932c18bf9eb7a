/*
 * Spinner image that rotates by 30 degrees a step while attached to a window. Attaching posts a
 * task that advances the angle, redraws, and reposts itself until detach; onDraw rotates the
 * canvas about the view's center by that angle.
 */
package com.kaopiz.kprogresshud;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;

class SpinnerView extends ImageView implements SpeedAdjustable {

    private Runnable spinTask;

    private int delay;
    private float rotation;
    private boolean attached;

    public SpinnerView(Context context) {
        super(context);
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        post(spinTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.rotate(rotation, getWidth() / 2, getHeight() / 2);
        super.onDraw(canvas);
    }

    private void init() {
        setImageResource(DrawableRes.kprogresshud_spinner);
        // Integer 1000/12 is 83 ms, so about 12 steps of 30 degrees, close to one turn per second.
        delay = 1000 / 12;
        spinTask = new Runnable() {
            @Override
            public void run() {
                rotation += 30;
                rotation = rotation < 360 ? rotation : rotation - 360;
                invalidate();
                if (attached) {
                    postDelayed(this, delay);
                }
            }
        };
    }

    @Override
    public void setSpeed(float speed) {
        // The base 83 ms is divided by the speed; speed 2 gives 41 ms, twice as fast.
        delay = (int) ((1000 / 12) / speed);
    }

}
