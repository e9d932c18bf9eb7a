package app.video.core.util;

/**
 * Remembers the activity class that was started last.
 */
public class ActivityHelper {
    private static Class<?> lastStarted;

    public static void record(Class<?> activityClass) {
        // Overwrites the previous class, so only the last call is kept.
        lastStarted = activityClass;
    }
}
