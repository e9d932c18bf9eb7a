package app.device2;

import android.util.Log;

/**
 * Logs every uncaught exception with its thread before the previous handler (the platform's)
 * deals with it.
 */
public class CrashGuard {

    public static void init() {
        // Captured before replacing, so calling init twice chains two loggers.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            Log.e("CrashGuard", "uncaught exception in " + thread.getName(), e);
            // Without an earlier handler, the exception is only logged.
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        });
    }
}
