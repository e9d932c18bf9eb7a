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

/**
 * Download and config-fetch helpers. Config responses are decrypted before they reach the
 * callback.
 */
public abstract class ShaderDownloader {
    public static void runIfPresent(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }

    private static void downloadFile(String str, String str2, final DownloadCallback downloadCallback) {
        DownloadManager.getInstance().download(str, ConfigHelper.resolveText(str), new File(str2), new DownloadManager.DownloadListener() {
            @Override
            public boolean isActive() {
                return DownloadCallbacks.isActive(this);
            }

            @Override
            public void onProgress(String str, long j, long j2, DownloadState2 downloadState2) {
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

            public void onError(int i) {
                DownloadCallback callback = downloadCallback;
                if (callback != null) {
                    callback.onError(i);
                }
            }
        });
    }

    private static void downloadFileWithCallback(String str, String str2, DownloadCallback downloadCallback) {
        downloadFile(str, str2, downloadCallback);
    }

    public static void downloadFileAsync(String str, String str2, Runnable runnable) {
        downloadFileWithCallback(str, str2, new RunnableCallback(runnable));
    }

    /**
     * Returns "_asia" for the Asia region, and "" otherwise.
     */
    private static String getRegionSuffix() {
        if (AreaManager.isAsia()) {
            return "_asia";
        }
        return "";
    }

    private static void fetchConfigWithPrefix(String str, ConfigCallback configCallback) {
        requestConfig(prefixAsiaDir(str), configCallback);
    }

    static void fetchRawConfig(String str, ConfigCallback configCallback) {
        requestConfig(str, configCallback);
    }

    /**
     * Error codes: -1 for a network, IO or decrypt failure, else the HTTP status code.
     */
    private static void requestConfig(String str, final ConfigCallback configCallback) {
        try {
            ApiClient.getInstance().get(ConfigHelper.resolveText(str), null, new Callback() {
                @Override
                public void onFailure(Call call, IOException iOException) {
                    configCallback.onError(-1);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (response.isSuccessful()) {
                        try {
                            // The response body is decrypted before it is turned into a String; a
                            // failed decrypt reports -1.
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
     * Tries the region-prefixed path first. ConfigLoadCallback retries the raw path only on 404.
     */
    public static void loadConfig(String str, Consumer<String> consumer) {
        fetchConfigWithPrefix(str, new ConfigLoadCallback(consumer, str));
    }

    /**
     * Inserts the region suffix before a trailing slash, e.g. "dir/" becomes "dir_asia/" and "x"
     * becomes "x_asia".
     */
    public static String appendRegionSuffix(String str) {
        if (str.endsWith("/")) {
            StringBuilder sb = new StringBuilder();
            sb.append(str.substring(0, str.length() - 1));
            sb.append(getRegionSuffix());
            sb.append("/");
            return sb.toString();
        }
        StringBuilder sb2 = new StringBuilder();
        sb2.append(str);
        sb2.append(getRegionSuffix());
        return sb2.toString();
    }

    public static String passThrough(String str) {
        return str;
    }

    /**
     * In the Asia region, prepends "asia_config_dir/"; otherwise the path is unchanged.
     */
    private static String prefixAsiaDir(String str) {
        if (AreaManager.isAsia()) {
            StringBuilder sb = new StringBuilder();
            sb.append("asia_config_dir/");
            sb.append(str);
            return sb.toString();
        }
        return str;
    }

    public static String getResourcePath(String str) {
        return appendRegionSuffix(str);
    }

    interface ConfigCallback {
        void onError(int i);

        void onSuccess(String str);
    }

    interface DownloadCallback {
        void onError(int i);

        void onSuccess();
    }
}
