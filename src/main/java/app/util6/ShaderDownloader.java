/*
 * Fetches encrypted remote config text and downloads files, and builds region-specific paths from
 * AreaManager.isAsia(). loadConfig first asks for the path under an Asia directory when in that
 * region. ConfigLoadCallback then retries the plain path on a 404. Each request path goes through
 * ConfigHelper.resolveText. Responses are decrypted with EncryptShaderUtil before reaching the
 * callback. Failures are reported as -1 or as the HTTP status code.
 */
package app.util6;

import app.util2.ConfigHelper;

import androidx.core.util.Consumer;

import com.welnolix.perfectme.manager.AreaManager;
import com.welnolix.video.download.DownloadCallbacks;
import com.welnolix.video.download.DownloadManager;
import com.welnolix.video.download.DownloadState2;
import com.prilaren.utils.EncryptShaderUtil;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class ShaderDownloader {
    public static void runIfPresent(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Maps download states to the callback: SUCCESS calls onSuccess and FAIL calls onError(-1),
     * while progress states call nothing. A null callback is allowed.
     */
    private static void downloadFile(String path, String savePath, final DownloadCallback downloadCallback) {
        DownloadManager.getInstance().download(path, ConfigHelper.resolveText(path), new File(savePath), new DownloadManager.DownloadListener() {
            @Override
            public boolean isActive() {
                return DownloadCallbacks.isActive(this);
            }

            @Override
            public void onProgress(String key, long current, long total, DownloadState2 downloadState2) {
                if (downloadState2 == DownloadState2.SUCCESS) {
                    DownloadCallback callback = downloadCallback;
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else if (downloadState2 == DownloadState2.FAIL) {
                    DownloadCallback callback2 = downloadCallback;
                    if (callback2 != null) {
                        callback2.onError(-1);
                    }
                }
            }

            public void onError(int errorCode) {
                DownloadCallback callback = downloadCallback;
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }
        });
    }

    private static void downloadFileWithCallback(String path, String savePath, DownloadCallback downloadCallback) {
        downloadFile(path, savePath, downloadCallback);
    }

    /**
     * The Runnable runs only on success, and on whatever thread reports the SUCCESS state.
     */
    public static void downloadFileAsync(String path, String savePath, Runnable runnable) {
        downloadFileWithCallback(path, savePath, new RunnableCallback(runnable));
    }

    /**
     * "_asia" for the Asia region, else an empty string.
     */
    private static String getRegionSuffix() {
        if (AreaManager.isAsia()) {
            return "_asia";
        }
        return "";
    }

    private static void fetchConfigWithPrefix(String path, ConfigCallback configCallback) {
        requestConfig(prefixAsiaDir(path), configCallback);
    }

    static void fetchRawConfig(String path, ConfigCallback configCallback) {
        requestConfig(path, configCallback);
    }

    /**
     * Error codes sent to the callback: -1 for a network failure, a decrypt or read failure, or an
     * exception while issuing the request; otherwise the HTTP status of an unsuccessful response.
     */
    private static void requestConfig(String path, final ConfigCallback configCallback) {
        try {
            ApiClient.getInstance().get(ConfigHelper.resolveText(path), null, new Callback() {
                @Override
                public void onFailure(Call call, IOException iOException) {
                    configCallback.onError(-1);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (response.isSuccessful()) {
                        try {
                            // The decrypted bytes become a String using the platform default
                            // charset.
                            configCallback.onSuccess(new String(EncryptShaderUtil.decryptPictureData(response.body().bytes())));
                        } catch (Exception e) {
                            configCallback.onError(-1);
                        }
                    } else {
                        configCallback.onError(response.code());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            configCallback.onError(-1);
        }
    }

    /**
     * The path passed in is kept in ConfigLoadCallback, so a 404 on the prefixed path can fall
     * back to it.
     */
    public static void loadConfig(String path, Consumer<String> consumer) {
        fetchConfigWithPrefix(path, new ConfigLoadCallback(consumer, path));
    }

    /**
     * Inserts the region suffix before a trailing slash. In Asia, "shaders/" becomes
     * "shaders_asia/" and "shaders" becomes "shaders_asia"; elsewhere the path is returned
     * unchanged.
     */
    public static String appendRegionSuffix(String path) {
        if (path.endsWith("/")) {
            StringBuilder sb = new StringBuilder();
            sb.append(path.substring(0, path.length() - 1));
            sb.append(getRegionSuffix());
            sb.append("/");
            return sb.toString();
        }
        StringBuilder sb2 = new StringBuilder();
        sb2.append(path);
        sb2.append(getRegionSuffix());
        return sb2.toString();
    }

    public static String passThrough(String path) {
        return path;
    }

    /**
     * In Asia, "a.json" becomes "asia_config_dir/a.json"; elsewhere the path is unchanged.
     */
    private static String prefixAsiaDir(String path) {
        if (AreaManager.isAsia()) {
            StringBuilder sb = new StringBuilder();
            sb.append("asia_config_dir/");
            sb.append(path);
            return sb.toString();
        }
        return path;
    }

    public static String getResourcePath(String path) {
        return appendRegionSuffix(path);
    }

    /**
     * onSuccess receives decrypted config text; onError receives -1 or an HTTP status code.
     */
    interface ConfigCallback {
        void onError(int errorCode);

        void onSuccess(String config);
    }

    interface DownloadCallback {
        void onError(int errorCode);

        void onSuccess();
    }
}
