/*
 * One shared scheduler holds at most one repeating chain, and each schedule call cancels the
 * previous chain before posting the new one, so its first run comes periodMs after the call.
 */
package com.welnolix.perfectme.util;

import android.os.Handler;
import android.os.Looper;

/** Runs one task repeatedly on the main thread (times runs, period ms apart) until cancel. */
public class ScheduleManager {
    private static final ScheduleManager INSTANCE = new ScheduleManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable current;

    public static ScheduleManager getInstance() {
        return INSTANCE;
    }

    public void schedule(int times, long periodMs, Runnable task) {
        cancel();
        current = new Runnable() {
            int left = times;

            @Override
            public void run() {
                // The identity check ends a chain that its own task cancelled or replaced, because
                // that repost happens after removeCallbacks. With times 2, the task runs at left 2
                // and left 1, and left 0 ends the chain.
                if (current != this || left-- <= 0) return;
                task.run();
                handler.postDelayed(this, periodMs);
            }
        };
        handler.postDelayed(current, periodMs);
    }

    public void cancel() {
        if (current != null) handler.removeCallbacks(current);
        current = null;
    }
}
