package com.welnolix.perfectme.util;

import android.os.CountDownTimer;
import android.os.SystemClock;

/**
 * Timing helpers: a tap/event throttle (isWithinInterval) and one running countdown at a time.
 */
public class CountdownManager {

    private static final CountdownManager INSTANCE = new CountdownManager();
    /**
     * Static, so one throttle window is shared by every caller in the process. Zero means nothing
     * has been accepted yet.
     */
    private static long lastAcceptedTime;

    private CountDownTimer timer;

    public static CountdownManager getInstance() {
        return INSTANCE;
    }

    /**
     * True when the previous accepted call was less than intervalMs ago; otherwise this call is
     * accepted and its time recorded.
     */
    public static synchronized boolean isWithinInterval(long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        // Rejected calls do not move the window. With intervalMs 500, calls at 1000 and 1300 ms
        // make the second one return true; the next call at 1600 is accepted. elapsedRealtime is
        // not changed by the wall clock.
        if (lastAcceptedTime != 0 && now - lastAcceptedTime < intervalMs) {
            return true;
        }
        lastAcceptedTime = now;
        return false;
    }

    /** Starts a countdown, cancelling the one still running. */
    public void startCountdown(long millisInFuture, long countDownInterval, final TickListener listener) {
        // Cancel first, or the replaced timer keeps ticking into its own listener.
        if (timer != null) {
            timer.cancel();
        }
        // CountDownTimer posts its callbacks to the calling thread's Looper, so this must be
        // called from a thread that has one.
        timer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A null listener is allowed; the timer then runs without effect.
                if (listener != null) {
                    listener.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
        timer.start();
    }

    public interface TickListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }
}
