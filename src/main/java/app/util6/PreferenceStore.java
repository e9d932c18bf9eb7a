/*
 * Lazily opens one private SharedPreferences file and keeps it, plus one shared editor, in static
 * fields. getPrefs and getEditor initialise with the application context on first use.
 */
package app.util6;

import android.content.Context;
import android.content.SharedPreferences;

import com.welnolix.perfectme.MyApplication;

public abstract class PreferenceStore {
    /**
     * Unlike getEditor, this returns a fresh editor on each call, so its changes are separate from
     * the shared editor's.
     */
    public static SharedPreferences.Editor edit2() {
        return getPrefs().edit();
    }

    public static SharedPreferences prefs;

    public static SharedPreferences.Editor prefsEditor;

    public static SharedPreferences.Editor getEditor() {
        init(MyApplication.appContext);
        return prefsEditor;
    }

    public static SharedPreferences getPrefs() {
        init(MyApplication.appContext);
        return prefs;
    }

    /**
     * Runs only once: the first context given decides the file. Mode 0 is Context.MODE_PRIVATE.
     */
    public static void init(Context context) {
        if (prefs != null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("perfectMeData", 0);
        prefs = sharedPreferences;
        prefsEditor = sharedPreferences.edit();
    }
}
