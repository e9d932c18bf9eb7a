/*
 * Reads and writes the user's chosen save folder in preferences, falling back to
 * BitmapUtil.albumDirPath, and splits paths on "/".
 */
package com.welnolix.perfectme.data;

import android.text.TextUtils;

import app.util6.PreferenceStore;

public class SavePathManager {
    private static final SavePathManager instance = new SavePathManager();

    private SavePathManager() {
    }

    public static SavePathManager getInstance() {
        return instance;
    }

    /**
     * Joins every segment but the last, each followed by "/". Example: "a/b/c.jpg" gives "a/b/",
     * "/x/y" gives "/x/", and a path without "/" gives "".
     */
    public String getParentPath(String path) {
        String[] paths = path.split("/");
        String parentPath = "";
        if (paths.length > 1) {
            for (int index = 0; index < paths.length - 1; index++) {
                parentPath = parentPath + paths[index] + "/";
            }
        }
        return parentPath;
    }

    public String getSavePath() {
        return PreferenceStore.prefs.getString("save_path", com.welnolix.perfectme.util.BitmapUtil.albumDirPath);
    }

    /**
     * followIndex counts from the end: 1 is the last segment, so "a/b/c" with 2 gives "b". A path
     * without "/" gives null, and an index outside the segments throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getPathSegment(String path, int followIndex) {
        String[] paths = path.split("/");
        String page = null;
        if (paths.length > 1) {
            page = paths[paths.length - followIndex];
        }
        return page;
    }

    /**
     * Ignores empty paths and those splitting into fewer than three segments, so "/sdcard" is
     * rejected while "/sdcard/Pictures" is stored.
     */
    public void setSavePath(String savePath) {
        if (!TextUtils.isEmpty(savePath) && savePath.split("/").length > 2) {
            PreferenceStore.prefsEditor.putString("save_path", savePath).apply();
        }
    }
}
