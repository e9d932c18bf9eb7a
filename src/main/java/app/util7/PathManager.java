package app.util7;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * The singleton is built when the class loads, and init sets its root directory once appContext is
 * known. Until init runs, rootDir stays null and getRootDir throws NullPointerException.
 */
public class PathManager {

    public final static PathManager instance = new PathManager();
    private static Context appContext;
    private String rootDir;

    private PathManager() {
        initRootDir();
    }

    public static boolean isScopedStorageSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    private void initRootDir() {
        if (appContext != null) {
            String packageName = appContext.getPackageName();
            // Folder name is "GZY" plus the last package segment, e.g. "com.example.app" gives
            // "GZYapp".
            setSubDir("GZY" + packageName.substring(packageName.lastIndexOf(".") + 1));
        }
    }

    public static void init(Context context) {
        appContext = context;
        instance.initRootDir();
    }

    public static boolean isEmptyString(String value) {
        return (value == null || value.equals(""));
    }

    /**
     * Legacy paths apply below API 29, or on 29 and later while the app still has legacy external
     * storage.
     */
    public static boolean isLegacyStorage() {
        boolean isScopedStorageSupported = isScopedStorageSupported();
        if (!isScopedStorageSupported || Environment.isExternalStorageLegacy()) {
            return true;
        }
        return false;
    }

    public String getRootDir() {
        // Recreated on every call in case the directory was removed.
        File f = new File(rootDir);
        if (!f.exists())
            f.mkdirs();
        return rootDir;
    }

    public String getSubDir(String dir) {
        // The result always ends with a separator: ".../GZYapp/" plus "cache" gives
        // ".../GZYapp/cache/".
        String subPath = getRootDir() + dir + File.separator;
        File f = new File(subPath);
        if (!f.exists())
            f.mkdirs();

        return subPath;
    }

    public String getBaseDir() {
        // Legacy storage uses the shared storage root, or the cache dir when storage is not
        // mounted. Scoped storage uses the app's external files dir with a trailing separator,
        // and null when that dir is unavailable.
        if (isLegacyStorage()) {
            if (isExternalStorageMounted()) {
                return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
            } else {
                String path = appContext.getCacheDir().getAbsolutePath() + File.separator;
                Log.d(PathManager.class.getName(), "maybe need apply for SDcard permission (MOUNT_UNMOUNT_FILESYSTEMS/WRITE_EXTERNAL_STORAGE) or sd is not exist");
                return path;
            }
        } else {
            File externalFilesDir = appContext.getExternalFilesDir("");
            if (externalFilesDir != null) {
                return externalFilesDir.getAbsolutePath() + File.separator;
            }
        }

        return null;
    }

    public boolean isExternalStorageMounted() {
        boolean is = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (is) {
            return true;
        } else {
            return false;
        }
    }

    public String setSubDir(String dirName) {
        // File.delete removes the previous root only if it is an empty directory.
        if (!isEmptyString(rootDir)) {
            File file = new File(rootDir);
            file.delete();
        }
        rootDir = getBaseDir() + dirName + File.separator;
        File f = new File(rootDir);
        if (!f.exists())
            f.mkdirs();

        return rootDir;
    }
}
