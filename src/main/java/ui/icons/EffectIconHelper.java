/*
 * Maps a folder name to one of five drawable resource IDs, resolved through the application
 * context.
 */
package ui.icons;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.welnolix.perfectme.MyApplication;

/**
 * Returns the tag icon shown for a folder name.
 */
public abstract class EffectIconHelper {

    /**
     * Read once, when the class initializes, so MyApplication.appContext must be set before the
     * first use.
     */
    private static Context appContext = MyApplication.appContext;

    public static Drawable getIconDrawable(String folderName) {
        // "916" and every unmatched name share the last drawable. A null name throws
        // NullPointerException in the string switch.
        switch (folderName) {
            case "featured":
                return ContextCompat.getDrawable(appContext, 2131231863);
            case "effect":
                return ContextCompat.getDrawable(appContext, 2131231862);
            case "11":
                return ContextCompat.getDrawable(appContext, 2131231864);
            case "34":
                return ContextCompat.getDrawable(appContext, 2131231865);
            case "916":
            default:
                return ContextCompat.getDrawable(appContext, 2131231866);
        }
    }

}
