/*
 * Runs a self-rescheduling task on the main looper that polls a PlaybackSource and hands each
 * position back to it, so UI updates happen on the UI thread. Ticks continue only while the source
 * is playing and release has not been called.
 */
package app.preview;

import android.os.Handler;
import android.os.Looper;

public class ProgressUpdater {

    public interface PlaybackSource {
        int getCurrentPosition();
        int getDuration();
        boolean isPlaying();
        void onPositionUpdated(int currentPosition);
    }

    private Handler handler = new Handler(Looper.getMainLooper());

    private PlaybackSource source;

    /**
     * Set only by release; once true the task stops rescheduling itself, though startUpdates still
     * posts one tick.
     */
    private boolean paused;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            int currentPosition = source.getCurrentPosition();
            source.onPositionUpdated(currentPosition);

            // Schedule the next tick on the next 50 ms boundary, capped at the duration
            final int interval = 50;
            long duration = source.getDuration();
            // At 1234 ms the next boundary is 1250, a 16 ms delay; with a duration of 1240 the
            // target drops to 1240 and the delay to 6.
            long nextProgress = ((currentPosition / interval) + 1L) * interval;
            nextProgress = Math.min(duration, nextProgress);

            if (!paused && source.isPlaying()) {
                scheduleUpdate(Math.max(nextProgress - currentPosition, 0L));
            }
        }
    };

    public ProgressUpdater(PlaybackSource source) {
        this.source = source;
    }

    public void stopUpdates() {
        handler.removeCallbacks(progressTask);
    }

    public void release() {
        stopUpdates();
        paused = true;
    }

    public void startUpdates() {
        scheduleUpdate(0L);
    }

    public void scheduleUpdate(long delayMillis) {
        // Clearing first keeps at most one pending progressTask queued.
        stopUpdates();
        handler.postDelayed(progressTask, delayMillis);
    }
}
