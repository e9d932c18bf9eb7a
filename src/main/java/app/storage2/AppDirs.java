/*
 * Resolves directories inside the app's private files directory. Each named getter builds a
 * subdirectory and creates it through FileUtils.ensureDir before returning it. The base directory
 * is cached in a volatile field, set by init or loaded lazily from the application context. init
 * also initialises DirectoryManager, whose root choice builds on these paths.
 */
package app.storage2;

import android.content.Context;

import com.welnolix.perfectme.MyApplication;

import java.io.File;

import app.util6.FileUtils;

public abstract class AppDirs {

    private static volatile File baseDir;

    public static File getExpressionDir() {
        return getSubDir("expression");
    }

    public static File getAiProfileDir() {
        return getSubDir("ai_profile");
    }

    public static File getCollectDir() {
        return getSubDir("collect");
    }

    public static File getToolsDir() {
        return getSubDir("tools_dir");
    }

    public static File getEnhanceDir() {
        return getSubDir("enhance");
    }

    public static File getCacheDir() {
        return getSubDir("cache_dir");
    }

    /**
     * Unlike the subdirectory getters, this creates nothing on disk.
     */
    public static File getFileIn(String name) {
        return new File(getBaseDir(), name);
    }

    public static void init(Context context) {
        baseDir = context.getFilesDir();
        DirectoryManager.init(context);
    }

    public static File getBaseDir() {
        // A lazy fallback for when init has not yet run.
        if (baseDir == null) {
            baseDir = MyApplication.appContext.getFilesDir();
        }
        return baseDir;
    }

    private static File getSubDir(String dirName) {
        File file = new File(getBaseDir(), dirName);
        ensureExists(file);
        return file;
    }

    private static void ensureExists(File file) {
        FileUtils.ensureDir(file.getAbsolutePath());
    }

}
