package app.device2;

import android.app.Activity;
import android.view.View;

/**
 * Throttles for streams of UI updates (timeline ticks, drags, touch moves) and two small view
 * helpers of the video editor.
 */
public abstract class ViewUtil {

    /**
     * One timestamp and one flag are shared by every caller, so separate streams throttle each
     * other.
     */
    private static long lastAcceptedTime;
    private static boolean toggle;

    /**
     * True when the last accepted call was less than intervalMs ago, so this one should be
     * dropped; otherwise this call is accepted and its time recorded.
     */
    public static synchronized boolean isRecent(long intervalMs) {
        long now = System.currentTimeMillis();
        // A dropped call does not move the timestamp, so calls keep passing once per interval.
        if (now - lastAcceptedTime < intervalMs) {
            return true;
        }
        lastAcceptedTime = now;
        return false;
    }

    public static boolean isBusy(long intervalMs) {
        return isRecent(intervalMs);
    }

    /**
     * Flips a shared flag and returns it, so every other call answers true and the caller skips
     * half of a stream of updates.
     */
    public static synchronized boolean pollToggle() {
        // E.g. the first call gives true, the second false, the third true.
        toggle = !toggle;
        return toggle;
    }

    public static boolean copyAdsAndToggle() {
        return pollToggle();
    }

    public static boolean shouldThrottle() {
        return pollToggle();
    }

    public static boolean shouldSkipUpdate() {
        return pollToggle();
    }

    /** Fades the view out over 300 ms, then hides it and restores its alpha. */
    public static void fadeOut(Activity activity, View view) {
        view.animate().alpha(0f).setDuration(300).withEndAction(() -> {
            view.setVisibility(View.GONE);
            // Alpha goes back to 1 after hiding, so showing the view again needs no alpha reset.
            view.setAlpha(1f);
        }).start();
    }

    /** Disables the view for half a second, so a second tap right after the first is ignored. */
    public static void disableBriefly(Activity activity, View view) {
        view.setEnabled(false);
        view.postDelayed(() -> view.setEnabled(true), 500);
    }
}
