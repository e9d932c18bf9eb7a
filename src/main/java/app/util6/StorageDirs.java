/*
 * Works out and creates the app's working directory and its subdirectories. The base is the
 * external storage root or cache dir below Android 11, otherwise the app's external files dir. The
 * folder name is "GZY" plus the last segment of the package name. setContext must run before the
 * path methods, which read the static context. The computed path is cached in the singleton.
 */
package app.util6;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class StorageDirs {
    private static Context appContext;

    private String dirPath;

    public static final StorageDirs INSTANCE = new StorageDirs();

    private StorageDirs() {

    }

    public static void setContext(Context context) {
        appContext = context;
    }

    /**
     * Computes the path once and reuses it; the directory is re-created on each call if it is
     * missing. For the package "a.b.c" the folder is "GZYc".
     */
    public String getDirPath(){
        try {
            if (TextUtils.isEmpty(dirPath)){
                String packageName = appContext.getPackageName();
                String dirName = "GZY" + packageName.substring(packageName.lastIndexOf(".") + 1);

                if (DeviceInfo.isLegacyStorage()){
                    if (isExternalMounted()){
                        dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
                    }else {
                        dirPath = appContext.getCacheDir().getAbsolutePath() + File.separator;
                    }
                }else {
                    File file = appContext.getExternalFilesDir("");
                    if (file != null) {
                        dirPath = file.getAbsolutePath() + File.separator;
                    } else {
                        dirPath = null;
                    }
                }
                dirPath = dirPath + dirName + File.separator;
            }
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return dirPath;
        } catch (Exception e) {
            // Any exception, such as a missing context, yields this fixed external path instead of
            // throwing.
            return "/storage/emulated/0/GZYperfectme/";
        }
    }

    /**
     * Returns the base path plus name and a trailing separator, creating the folder if needed.
     */
    public String getSubDir(String name){
        String path = getDirPath() + name + File.separator;
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    /**
     * Recomputes the base path with the default folder name, doing nothing before setContext.
     */
    public void refreshDir(){
        if (appContext == null) {
            return;
        }
        String packageName = appContext.getPackageName();
        String dirName = "GZY" + packageName.substring(packageName.lastIndexOf(".") + 1);
        setDirName(dirName);
    }

    public boolean isExternalMounted(){
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Always recomputes the base, unlike the cached getDirPath. File.delete on the previous folder
     * only removes it when it is empty.
     */
    public String setDirName(String dirName){
        if (dirPath != null && !dirPath.equals("")){
            File f = new File(dirPath);
            f.delete();
        }

        if (DeviceInfo.isLegacyStorage()){
            if (isExternalMounted()){
                dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
            }else {
                dirPath = appContext.getCacheDir().getAbsolutePath() + File.separator;
            }
        }else {
            File file = appContext.getExternalFilesDir("");
            if (file != null) {
                dirPath = file.getAbsolutePath() + File.separator;
            } else {
                dirPath = null;
            }
        }
        dirPath += (dirName + File.separator);

        File dir = new File(dirPath);

        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dirPath;
    }
}
