package com.welnolix.perfectme.util;

import android.content.Context;

import java.io.File;

/**
 * Working paths of the editor. The cache directory holds the temp files of one session, so it is
 * emptied at start-up by release.
 */
public class PathConfig {

    public static final String MORPH_DIR = "morph/";

    public static final PathConfig INSTANCE = new PathConfig();

    private static Context context;

    private PathConfig() {
    }

    public static void init(Context c) {
        // Must run before getCacheDir or release, which read the context.
        context = c;
    }

    /**
     * Ends with a separator, so callers append names directly.
     */
    public String getCacheDir() {
        // Created on demand, so callers can write into it right away.
        File dir = new File(context.getCacheDir(), "edit_temp");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * Deletes what the last session left in the cache directory.
     */
    public void release() {
        // Only the contents are removed; the directory itself stays.
        File[] files = new File(getCacheDir()).listFiles();
        if (files != null) {
            for (File f : files) {
                delete(f);
            }
        }
    }

    private static void delete(File f) {
        // listFiles is null for a plain file, which ends the recursion. Children go first because
        // File.delete fails on a non-empty directory.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        // A failed delete is not reported.
        f.delete();
    }
}
