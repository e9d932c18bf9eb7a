/*
 * Debounces repeated user actions. isIntervalElapsed keeps one timestamp shared by the whole
 * process. shouldNavigate stores the last started component class and its start time as tags on
 * the activity's decor view, so each window is throttled separately.
 */
package app.util7;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup;

import app.res.Strings;

public abstract class ClickThrottle {

    /**
     * Milliseconds of the last accepted click; starting at 0 lets the first check pass.
     */
    private static long lastClickTime;

    public static boolean isClickAllowed() {
        return isIntervalElapsed(300);
    }

    public static boolean isIntervalElapsed(long interval) {
        long time = System.currentTimeMillis();
        // Math.abs also counts a clock moved back by more than the interval as elapsed. Example:
        // last 1000, now 1250, interval 300 gives 250, so the check fails and the timestamp is
        // kept.
        boolean isElapsed = Math.abs(time - lastClickTime) > interval;
        if (isElapsed) {
            lastClickTime = System.currentTimeMillis();
        }
        return isElapsed;
    }

    public static boolean shouldNavigate(Activity activity, Intent intent) {
        int timeKey = Strings.tagLastStartTime;
        int classKey = Strings.tagLastStartClass;
        ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView();
        String currentTagClassName = null;
        if (intent != null) {
            if (intent.getComponent() != null) {
                currentTagClassName = intent.getComponent().getClassName();
            }
        }
        // An intent without a component class clears both tags and is always allowed.
        if (TextUtils.isEmpty(currentTagClassName)) {
            viewGroup.setTag(timeKey, null);
            viewGroup.setTag(classKey, null);
            return true;
        }
        long currentTime = System.currentTimeMillis();
        Object lastTagTimeObj = viewGroup.getTag(timeKey);
        Object lastTagClassNameObj = viewGroup.getTag(classKey);
        if (lastTagTimeObj instanceof Long && lastTagClassNameObj instanceof String) {
            long lastTagTime = (Long) lastTagTimeObj;
            String lastTagClassName = (String) lastTagClassNameObj;
            // Same target started again within 300 ms
            if (Math.abs(currentTime - lastTagTime) < 300 && TextUtils.equals(currentTagClassName, lastTagClassName)) {
                return false;
            }
        }
        viewGroup.setTag(timeKey, currentTime);
        viewGroup.setTag(classKey, currentTagClassName);
        return true;
    }
}
