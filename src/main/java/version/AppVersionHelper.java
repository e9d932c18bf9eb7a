/*
 * Reads the app's version name and code from PackageManager. It also checks whether the version
 * stored under install_app_version meets a threshold mapped through VersionTable.
 */
package version;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.welnolix.perfectme.MyApplication;

import app.util6.PreferenceStore;

/**
 * 获取应用版本信息
 */
public class AppVersionHelper {

    private static final AppVersionHelper instance = new AppVersionHelper();
    /**
     * -1 means not yet loaded; once read, the value is kept for the rest of the process.
     */
    private static int installedVersion = -1;

    private AppVersionHelper() {
    }

    public static AppVersionHelper getInstance() {
        return instance;
    }

    public static String getVersionName() {
        PackageManager pm = MyApplication.appContext.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(MyApplication.appContext.getPackageName(), 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // An empty name is returned when the package lookup fails.
        return "";
    }

    public int getVersionCode() {
        // get package manager
        PackageManager pm = MyApplication.appContext.getPackageManager();
        // get package info
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(MyApplication.appContext.getPackageName(), 0);
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Falls back to 1 when the package lookup fails.
        return 1;
    }

    public static boolean isInstalledAtLeast(int versionCode) {
        if (installedVersion < 0) {
            // With no stored value, the current version code is used instead.
            installedVersion = PreferenceStore.getPrefs().getInt("install_app_version", getInstance().getVersionCode());
        }
        int channelVersionCode = VersionTable.getChannelVersion(versionCode);
        // Example: if the table maps the request to 120 and the stored version is 130, the check
        // passes; when no table entry matches, Integer.MAX_VALUE makes it fail.
        if (installedVersion >= channelVersionCode) {
            return true;
        }
        return false;
    }

}
