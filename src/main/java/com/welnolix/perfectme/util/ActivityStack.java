/*
 * Keeps a process-wide list of soft references to activities: each one is added when it is created
 * and removed when it is destroyed, so the newest surviving entry is the most recently created
 * activity still alive. Call register with the Application before relying on the list; each extra
 * call adds another set of callbacks, and so duplicate entries. Readers and callbacks all
 * synchronize on the list itself.
 */
package com.welnolix.perfectme.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the live activities in creation order through the application's lifecycle callbacks;
 * the last entry is the top one.
 */
public class ActivityStack {

    /**
     * With soft references, a collected activity leaves behind an entry whose get() is null. Such
     * entries are dropped on the next destroy and skipped by getTopActivity.
     */
    private static final List<SoftReference<Activity>> activityList = new ArrayList<>();

    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                synchronized (activityList) {
                    activityList.add(new SoftReference<>(activity));
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (activityList) {
                    // Walks backwards so that removing index i does not shift the entries still to
                    // be checked. Cleared references are swept out along the way.
                    for (int i = activityList.size() - 1; i >= 0; i--) {
                        Activity a = activityList.get(i).get();
                        if (a == null || a == activity) {
                            activityList.remove(i);
                        }
                    }
                }
            }
        });
    }

    public static List<SoftReference<Activity>> getActivityList() {
        synchronized (activityList) {
            // The copy is made under the lock, so callers can iterate it while callbacks change
            // the list; the references inside are shared with the list.
            return new ArrayList<>(activityList);
        }
    }

    /**
     * Returns null when no activity is alive.
     */
    public static Activity getTopActivity() {
        synchronized (activityList) {
            // Skips cleared entries from the end. For example, with [A, B, C] where C has been
            // collected, it returns B.
            for (int i = activityList.size() - 1; i >= 0; i--) {
                Activity a = activityList.get(i).get();
                if (a != null) {
                    return a;
                }
            }
        }
        return null;
    }
}
