package common.app.base.util;

import android.app.Activity;
import android.view.View;

/**
 * Keeps the multi-person button of the screen in step with detection: attach(activity, button)
 * hides the button while only one person is found, attach(null, null) releases the one held.
 */
public class MultiTipUtil {
    private static View button;

    public static void attach(Activity activity, View target) {
        // The target is stored even when the activity is null; only hiding needs both.
        button = target;
        if (activity != null && target != null) {
            target.setVisibility(View.GONE);
        }
    }
}
