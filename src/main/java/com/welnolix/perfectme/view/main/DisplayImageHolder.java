/*
 * Shows an image page for three seconds after it is activated, then reports its position through
 * the PositionListener. Deactivation cancels the timer and drops it, so the next activation builds
 * a fresh one.
 */
package com.welnolix.perfectme.view.main;

import android.os.CountDownTimer;
import android.view.View;

import androidx.annotation.NonNull;

public class DisplayImageHolder extends DisplayViewHolder {
    private CountDownTimer timer;

    public DisplayImageHolder(@NonNull View itemView, PositionListener callback) {
        super(itemView, callback);
    }

    @Override
    public void setPosition(int position) {
        super.setPosition(position);
    }

    @Override
    public void onActivate() {
        getOrCreateTimer().start();
    }

    @Override
    public void onDeactivate() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private CountDownTimer getOrCreateTimer() {
        if (timer == null) {
            // The timer runs 3000 ms with 1000 ms ticks. The ticks do nothing, because only
            // onFinish acts.
            timer = new CountDownTimer(3 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    notifyCallback();
                }
            };
        }
        return timer;
    }
}
