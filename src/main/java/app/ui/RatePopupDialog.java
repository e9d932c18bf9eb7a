package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.util.PerfectMePrefs;

import app.util6.PreferenceStore;

/**
 * The rate-us popup: offered at most once per install (the flag the video save page shares), once
 * the user has saved a photo (the save count the save prompt keeps), after a save or on the home
 * page. Rating opens the store page.
 */
public class RatePopupDialog {
    private static final String KEY_SHOWN = "rt.app.sp.showrtpopflag";

    public static boolean showOnSave(Activity activity) {
        return show(activity);
    }

    public static boolean showOnMainPage(Activity activity) {
        return show(activity);
    }

    private static boolean show(Activity activity) {
        // Both entry points share these checks: no dialog for a closing activity, before the first
        // saved photo, or once it has been shown.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()
                || PreferenceStore.prefs.getInt("save_count", 0) == 0
                || PerfectMePrefs.preferences.getInt(KEY_SHOWN, 0) != 0) {
            return false;
        }
        // The flag is set before the dialog appears, so dismissing it without choosing still
        // counts as shown.
        PerfectMePrefs.editor.putInt(KEY_SHOWN, 1).apply();
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_popup_title)
                .setMessage(R.string.rate_popup_message)
                .setPositiveButton(R.string.rate_popup_rate, (dialog, which) -> openStore(activity))
                .setNegativeButton(R.string.rate_popup_later, null)
                .show();
        return true;
    }

    private static void openStore(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }
    }
}
