package com.welnolix.perfectme.activity.edit;

import android.os.CountDownTimer;

/** The short pause of the change button (the loading dialog shows first): then the face change is prepared and sent. */
class ChangeCountDownTimer extends CountDownTimer {
    private final AIEditActivity activity;

    ChangeCountDownTimer(AIEditActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    /**
     * Only the end matters. The ticks are ignored.
     */
    @Override
    public void onFinish() {
        // Runs once the pause is over, on the activity handed in.
        activity.resetFaceState();
    }
}
