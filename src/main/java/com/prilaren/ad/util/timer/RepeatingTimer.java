package com.prilaren.ad.util.timer;

import android.os.Handler;
import android.os.Looper;

import com.prilaren.ad.util.ResultCallback;

/**
 * Main-thread timer: after start() it calls back once after delay ms, then every period ms, with
 * the period as the value, until stop(). release() stops it for good.
 */
public class RepeatingTimer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ResultCallback<Integer> callback;
    private final long delay;
    private final long period;
    private boolean running;
    private boolean released;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // A tick that runs after stop() ends here and does not reschedule.
            if (!running) {
                return;
            }
            // The period is cast to int, so a period above Integer.MAX_VALUE ms would wrap.
            callback.onResult((int) period);
            // Rescheduled after the callback returns, so a slow callback pushes later ticks back.
            handler.postDelayed(this, period);
        }
    };

    public RepeatingTimer(ResultCallback<Integer> callback, long delay, long period) {
        this.callback = callback;
        this.delay = delay;
        this.period = period;
    }

    public void start() {
        // A second start while running would post a second tick chain. A released timer never
        // starts again.
        if (running || released) {
            return;
        }
        running = true;
        handler.postDelayed(tick, delay);
    }

    public void stop() {
        running = false;
        // Drops the pending tick, so no callback follows stop().
        handler.removeCallbacks(tick);
    }

    public void release() {
        stop();
        released = true;
    }
}
