/*
 * Builds the Play Store listing URL from the running app's package name.
 */
package app.channel;

import com.welnolix.perfectme.MyApplication;

public abstract class StoreLinks {
    public static String getStoreUrl() {
        return "https://play.google.com/store/apps/details?id=" + MyApplication.appContext.getPackageName();
    }
}
