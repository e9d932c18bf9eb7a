package app.download2;

import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.welnolix.perfectme.MyApplication;

import java.io.IOException;

import app.device2.EncryptUtil;

/**
 * The device-info/CDN service: builds the full URLs of files on the config CDN (the setting
 * EncryptUtil.cdnBaseUrl), names this device, and takes the download errors of the app's HTTP
 * clients.
 */
public class DeviceInfoManager {

    private static final String TAG = "DeviceInfoManager";

    public static boolean debug = false;

    /**
     * One holder for the whole process, built when the class loads and shared by every caller of
     * getCallbackHolder().
     */
    private static final CallbackHolder callbackHolder = new CallbackHolder();

    private DeviceInfoManager() {
    }

    public static DeviceInfoManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The nested class is loaded, and the instance built, only on the first getInstance() call;
     * class loading makes this thread-safe without locks.
     */
    private static abstract class Holder {
        private static final DeviceInfoManager INSTANCE = new DeviceInfoManager();
    }

    public static CallbackHolder getCallbackHolder() {
        return callbackHolder;
    }

    /**
     * Full URL of a file on the CDN; device-info files (the first argument true) sit under
     * "deviceinfo/". Full URLs are returned as they are.
     */
    public String buildUrl(boolean deviceInfoFile, String path) {
        if (path == null) {
            return null;
        }
        // Absolute http(s) URLs skip both the slash stripping and encryptUrl.
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        // Every leading slash goes. For example, "//a.json" becomes "a.json", and with
        // deviceInfoFile true it becomes "deviceinfo/a.json".
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return EncryptUtil.encryptUrl(deviceInfoFile ? "deviceinfo/" + path : path);
    }

    /**
     * One failed request: the exception, or the HTTP code with no exception (-1 when unknown).
     */
    public void reportDownloadError(IOException e, int code, String url) {
        // Errors are only logged, and only while debug is set; otherwise this does nothing.
        if (debug) {
            Log.e(TAG, "download error " + code + ": " + url, e);
        }
    }

    public String getUserAgent() {
        String agent = System.getProperty("http.agent");
        // An unset or empty system agent falls back to "okhttp".
        return TextUtils.isEmpty(agent) ? "okhttp" : agent;
    }

    public String getDeviceId() {
        // Null until the application context has been set.
        if (MyApplication.appContext == null) {
            return null;
        }
        return Settings.Secure.getString(MyApplication.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getDeviceName() {
        return Build.MODEL;
    }

    /**
     * The CDN's host; the four domains the error counting watches are all this one host here.
     */
    public String getDomainA() {
        return cdnHost();
    }

    public String getDomainB() {
        return cdnHost();
    }

    public String getDomainC() {
        return cdnHost();
    }

    public String getDomainD() {
        return cdnHost();
    }

    /**
     * Path between a CDN host and the app's files; the CDN base URL already holds it.
     */
    public String getApiPrefix() {
        return "";
    }

    private String cdnHost() {
        String host = Uri.parse(EncryptUtil.cdnBaseUrl).getHost();
        // When the base URL has no host part, for example with no scheme, the whole base URL
        // string is returned.
        return host == null ? EncryptUtil.cdnBaseUrl : host;
    }

    /**
     * Holds the one callback to run when every CDN has failed.
     */
    public static class CallbackHolder {
        /**
         * Volatile, so a callback set on one thread is seen by a reader on another.
         */
        private volatile Runnable pendingCallback;

        public void setPendingCallback(Runnable pendingCallback) {
            this.pendingCallback = pendingCallback;
        }
    }
}
