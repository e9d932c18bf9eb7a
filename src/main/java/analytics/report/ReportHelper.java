package analytics.report;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.welnolix.perfectme.MyApplication;

/**
 * Report settings shared by the analytics senders. The personalised-tracking choice is passed to
 * Firebase Analytics as the "allow_personalized_ads" user property, as FirebaseAnalyticsTracker
 * does.
 */
public final class ReportHelper {
    private ReportHelper() {
    }

    public static void setPersonalizedTracking(boolean enabled) {
        // Without an application context there is no Firebase instance to set, so the choice is
        // dropped.
        if (MyApplication.appContext == null) {
            return;
        }
        FirebaseAnalytics.getInstance(MyApplication.appContext)
                .setUserProperty("allow_personalized_ads", enabled ? "true" : "false");
    }
}
