/*
 * Rejects world-readable shared preferences: rejectWorldReadable always throws
 * IllegalStateException, whatever context, editor and name it receives.
 */
package app.util3;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class SharedPrefsGuard {
    public static void rejectWorldReadable(
            Context context, SharedPreferences.Editor editor, String prefName) {
        throw new IllegalStateException(
                "world-readable shared preferences should only be used by apk");
    }
}
