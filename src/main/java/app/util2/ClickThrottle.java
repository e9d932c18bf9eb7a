/*
 * Rate-limits calls against one shared timestamp: tryAcquire returns true only when more than
 * minInterval ms have passed since the previous call, and tryAcquireDefault uses a 300 ms
 * interval.
 */
package app.util2;

public final class ClickThrottle {
    private static long lastCallTime = 0l;

    public static final ClickThrottle INSTANCE = new ClickThrottle();
    private ClickThrottle() {
    }

    public static final boolean tryAcquireDefault() {
        return tryAcquireOrDefault(0L, 1, null);
    }

    public static final boolean tryAcquire(long minInterval) {
        long cur = System.currentTimeMillis();
        // Both branches store the current time, so a rejected call also restarts the wait: with
        // 300 ms, after an accepted call at t, calls at t+200 and t+450 both return false, because
        // 450 - 200 is only 250.
        long last = cur - lastCallTime;
        if (last > minInterval) {
            lastCallTime = cur;
            return true;
        } else {
            lastCallTime = cur;
            return false;
        }
    }

    // Bit 0 of the mask selects the 300 ms default interval.
    public static boolean tryAcquireOrDefault(long minInterval, int mask, Object obj) {
        if ((mask & 0x1) != 0) {
            minInterval = 300;
        }
        return tryAcquire(minInterval);
    }
}
