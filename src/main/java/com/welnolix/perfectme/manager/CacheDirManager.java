/*
 * Hands out paths of working directories under the AppDirs base directory, creating each one
 * before returning it. Building the singleton empties the reshape history directory, so it starts
 * empty at the first getInstance call in a process.
 */
package com.welnolix.perfectme.manager;

import java.io.File;

import app.storage2.AppDirs;
import app.util6.FileUtils;

public class CacheDirManager {

    private static CacheDirManager instance;
    /**
     * The field initializer sets this before the constructor body runs, so ensureHistoryDir
     * already has a root.
     */
    public File cacheRoot = AppDirs.getBaseDir();

    private CacheDirManager() {
        ensureHistoryDir();
    }

    public static CacheDirManager getInstance() {
        if (instance == null) {
            synchronized (CacheDirManager.class) {
                if (instance == null) {
                    instance = new CacheDirManager();
                }
            }
        }
        return instance;
    }

    public String getProjectCacheDir() {
        // Paths end with a slash, so callers can append file names directly.
        String path = cacheRoot + "/project_cache/";
        FileUtils.ensureDir(path);
        return path;
    }

    public String getReshapeHistoryDir() {
        FileUtils.ensureDir(cacheRoot + "/reshape_history_temp/");
        return cacheRoot + "/reshape_history_temp/";
    }

    private void ensureHistoryDir() {
        String reshapeDir = getReshapeHistoryDir();
        FileUtils.clearDirectory(reshapeDir);
    }

    public String getBitmapTempDir() {
        FileUtils.ensureDir(cacheRoot + "/bitmap_temp/");
        return cacheRoot + "/bitmap_temp/";
    }

}
