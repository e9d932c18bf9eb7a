package com.welnolix.perfectme.report;

import android.content.Context;
import android.content.SharedPreferences;

import com.welnolix.perfectme.MyApplication;

import analytics.events.EventLogger;

/**
 * Keeps the resolution of the media being edited until the editor is released. A record still
 * present at the next start means that session did not end normally; logImportResolution reports
 * it once and clears it.
 */
public class CrashReporter {

    private static final String KEY = "import_resolution";

    public static void logImportResolution() {
        // A null value means the last session ended normally, or that no media was imported.
        String last = prefs().getString(KEY, null);
        if (last != null) {
            EventLogger.logEventPair("import_resolution_unfinished", last);
            // The record is cleared so each unfinished session is reported once.
            release();
        }
    }

    private static SharedPreferences prefs() {
        return MyApplication.appContext.getSharedPreferences("crash_reporter", Context.MODE_PRIVATE);
    }

    public static void onResolutionChanged(ResolutionInfo info) {
        // The write is asynchronous and replaces the previous record, e.g. "4000x3000_2000x1500".
        prefs().edit().putString(KEY, info.toString()).apply();
    }

    public static void release() {
        prefs().edit().remove(KEY).apply();
    }

    /**
     * Source size of the imported media and the size it is edited at.
     */
    public static class ResolutionInfo {
        public final int srcWidth, srcHeight, width, height;

        public ResolutionInfo(int srcWidth, int srcHeight, int width, int height) {
            this.srcWidth = srcWidth;
            this.srcHeight = srcHeight;
            this.width = width;
            this.height = height;
        }

        @Override
        public String toString() {
            // Gives source size, then edit size, e.g. 4000x3000_2000x1500.
            return srcWidth + "x" + srcHeight + "_" + width + "x" + height;
        }
    }
}
