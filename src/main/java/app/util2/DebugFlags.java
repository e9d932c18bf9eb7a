/*
 * Reads and writes three video debug switches kept as booleans in PreferenceStore under fixed
 * keys. Each getter returns false without reading the store unless Flags.INTEGER_DEFAULT equals
 * Flags.INTEGER_TRUE. The setters write regardless of that check, so a stored true takes effect
 * only where the check passes. Only the body and face switches have setters.
 */
package app.util2;

import app.attribute.Flags;
import app.util6.PreferenceStore;

public abstract class DebugFlags {
    public static boolean isBodyPointDebug() {
        if (Flags.INTEGER_DEFAULT != Flags.INTEGER_TRUE) {
            return false;
        }
        return PreferenceStore.getPrefs().getBoolean("video_body_point_debug", false);
    }

    public static boolean isFacePointDebug() {
        if (Flags.INTEGER_DEFAULT != Flags.INTEGER_TRUE) {
            return false;
        }
        return PreferenceStore.getPrefs().getBoolean("video_face_point_debug", false);
    }

    public static boolean isVssSegDebug() {
        if (Flags.INTEGER_DEFAULT != Flags.INTEGER_TRUE) {
            return false;
        }
        return PreferenceStore.getPrefs().getBoolean("video_vss_seg_debug", false);
    }

    public static void setBodyPointDebug(boolean enabled) {
        PreferenceStore.edit2().putBoolean("video_body_point_debug", enabled).apply();
    }

    public static void setFacePointDebug(boolean enabled) {
        PreferenceStore.edit2().putBoolean("video_face_point_debug", enabled).apply();
    }
}
