/*
 * Keeps a list of soft references to live activities in creation order, fed by lifecycle callbacks
 * that install registers on the Application. onActivityCreated appends an entry,
 * onActivityDestroyed removes matching entries, and onActivityResumed passes the activity on to
 * notifyFragments. The newest entry is read as the top activity. Two bulk methods finish every
 * tracked activity except those whose class is listed or that implement the marker interface.
 * Until the first activity is created the list is null, so queries return null and the bulk
 * methods do nothing.
 */
package app.util6;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.welnolix.perfectme.manager.ThrowHelper;

import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class ActivityTracker {
    /**
     * Lazily created LinkedList of SoftReference entries, appended in creation order so the last
     * element is the most recently created activity; null until the first registration.
     */
    private static List activities;
    private static List fragments;

    /**
     * Tag interface: activities implementing it are the ones finishAllMarkedExcept leaves open.
     */
    public interface ActivityMarker {
    }

    static void register(Activity activity) {
        addActivity(activity);
    }

    /**
     * Removes every entry whose referent is this exact instance (identity, not equals), so a
     * duplicate registration is cleared too; Iterator.remove avoids the
     * ConcurrentModificationException that removing through the list while iterating would raise.
     */
    private static synchronized void unregister(Activity activity) {
        if (activities != null && activity != null) {
            Iterator iterator = activities.iterator();
            while (iterator.hasNext()) {
                SoftReference softReference = (SoftReference) iterator.next();
                if (softReference != null && softReference.get() == activity) {
                    iterator.remove();
                }
            }
        }
    }

    static void resume(Activity activity) {
        notifyFragments(activity);
    }

    /**
     * Finishes each tracked activity whose exact runtime class is not in classes; a subclass of a
     * listed class is still finished because contains compares Class objects with equals. With no
     * arguments every tracked activity is finished. Entries stay in the list until
     * onActivityDestroyed fires for them.
     */
    public static void finishAllExcept(Class... classes) {
        if (activities != null) {
            Iterator icacti = activities.iterator();
            List keptClasses = Arrays.asList(classes);
            try {
                while (icacti.hasNext()) {
                    SoftReference weactiref = (SoftReference) icacti.next();
                    if (!(weactiref == null || keptClasses.contains(((Activity) weactiref.get()).getClass()))) {
                        ((Activity) weactiref.get()).finish();
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    public static void finishAllMarkedExcept() {
        if (activities != null) {
            Iterator it = activities.iterator();
            try {
                while (it.hasNext()) {
                    SoftReference softReference = (SoftReference) it.next();
                    if (!(softReference == null || (softReference.get() instanceof ActivityMarker))) {
                        ((Activity) softReference.get()).finish();
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the live list itself, not a copy, or null before any activity was created, so
     * callers see later additions and removals.
     */
    public static List getActivities() {
        return activities;
    }

    private static synchronized void addActivity(Activity activity) {
        if (activities == null) {
            activities = new LinkedList();
        }
        activities.add(new SoftReference(activity));
    }

    /**
     * Gives the most recently created activity still in the list, which is not necessarily the one
     * in the foreground; null when the list is empty or that soft reference has been cleared.
     */
    public static synchronized Activity getTopActivity() {
        if (!(activities == null || activities.isEmpty())) {
            SoftReference softReference = (SoftReference) activities.get(activities.size() - 1);
            return softReference != null ? (Activity) softReference.get() : null;
        }
        return null;
    }

    /**
     * Calling this twice registers two callback objects, so each activity would be added twice;
     * unregister still clears both entries because it removes all matches.
     */
    public static void install(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                unregister(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                register(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                resume(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }
        });
    }

    private static void notifyFragments(Activity activity) {
        if (fragments != null) {
            Iterator it = fragments.iterator();
            if (it.hasNext()) {
                // any registered entry ends in an exception here
                ThrowHelper.throwIfNotNull(it.next());
                throw null;
            }
        }
    }
}
