package app.launcher;

import android.content.Context;
import android.content.SharedPreferences;

import app.cdn.LaunchListener;

/**
 * Decides whether this start is the app's first launch and tells the listener.
 */
public class AppInitializer {

    public static void init(Context context, LaunchListener listener) {
        SharedPreferences sp = context.getSharedPreferences("app_launcher", Context.MODE_PRIVATE);
        // A missing key counts as a first launch.
        boolean isFirstLaunch = sp.getBoolean("first_launch", true);
        if (isFirstLaunch) {
            // apply writes to disk in the background, but this SharedPreferences reads false
            // immediately.
            sp.edit().putBoolean("first_launch", false).apply();
        }
        listener.onLaunch(isFirstLaunch, null);
    }
}
