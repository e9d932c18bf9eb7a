/*
 * Runs a main-thread ticker for the sale. start4 marks the countdown as started and posts tick;
 * tick builds a TimeState from PromoManager's sale start and end and the current time, hands it to
 * every listener, and reposts itself until the sale is finished. The running flag keeps at most
 * one tick pending from these methods, and started lets addListener restart a ticker that paused
 * for lack of listeners.
 */
package com.welnolix.perfectme.promo;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Tells its listeners the state of the Thanksgiving sale: not started, counting down (once a
 * second, with the time left), or finished.
 */
public class PromoCountdown {
    private static PromoCountdown instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<CountdownListener> listeners = new ArrayList<>();
    private boolean running;
    private boolean started;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (listeners.isEmpty()) {
                // Paused until a listener is added again.
                running = false;
                return;
            }
            long start = PromoManager.thanksgivingStart();
            long now = System.currentTimeMillis();
            TimeState state = new TimeState(start, PromoManager.thanksgivingEnd(), now);
            // Iterates over a copy so a listener may remove itself inside onTimeChanged without
            // breaking the loop.
            for (CountdownListener listener : new ArrayList<>(listeners)) {
                listener.onTimeChanged(state);
            }
            // No repost once finished; a later addListener still posts one tick, which reports
            // finished and stops again.
            if (state.isFinished()) {
                running = false;
            } else {
                // Before the sale nothing changes until it starts; during it the time left ticks.
                handler.postDelayed(this, state.isNotStarted() ? start - now : 1000);
            }
        }
    };

    /**
     * Package-private; other code reaches it through PromoManager.getCountdown.
     */
    static PromoCountdown getInstance() {
        if (instance == null) {
            instance = new PromoCountdown();
        }
        return instance;
    }

    /** Starts the ticks unless they already run. */
    public void start4() {
        started = true;
        // Without this check a second tick chain would start and listeners would be called twice a
        // second.
        if (!running) {
            running = true;
            handler.post(tick);
        }
    }

    public void addListener(CountdownListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        // Restarts a ticker that paused with no listeners, but only after start4 has been called.
        if (started && !running) {
            running = true;
            handler.post(tick);
        }
    }

    public void removeListener(CountdownListener listener) {
        listeners.remove(listener);
    }

    public interface CountdownListener {
        void onTimeChanged(TimeState info);
    }

    public static class TimeState {
        private final int stage;
        public final long remainingHours;
        public final String hours;
        public final String minutes;
        public final String seconds;

        TimeState(long start, long end, long now) {
            // Before start is stage 0, from start up to but not including end is 1, from end on is
            // 2.
            stage = now < start ? 0 : (now < end ? 1 : 2);
            // Outside the sale left is 0, so every field reads "00". Example: 90061000 ms left
            // gives remainingHours 25, hours "25", minutes "01", seconds "01"; hours are not
            // wrapped at 24.
            long left = stage == 1 ? end - now : 0;
            remainingHours = left / 3600000L;
            hours = String.format(Locale.US, "%02d", remainingHours);
            minutes = String.format(Locale.US, "%02d", left / 60000L % 60);
            seconds = String.format(Locale.US, "%02d", left / 1000L % 60);
        }

        public boolean isNotStarted() {
            return stage == 0;
        }

        public boolean isCounting() {
            return stage == 1;
        }

        public boolean isFinished() {
            return stage == 2;
        }
    }
}
