/*
 * Provides one shared HTTP helper that sends asynchronous GET requests and starts file downloads.
 * get builds a query string from a map and queues the call on a single OkHttp client. downloadFile
 * derives the remote URL with resolveDownloadUrl and a local target file, then hands both to a
 * download manager. It turns that manager's progress states into the two-method DownloadListener.
 */
package app.util6;

import app.util2.ConfigHelper;
import app.storage2.DirectoryManager;

import com.welnolix.video.download.DownloadManager;
import com.welnolix.video.download.DownloadState2;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class ApiClient {

    private static ApiClient instance;

    private final String uploadUrl = "https://service.example/mldl-oss/upload/local/jpg/app/magic-pen";
    private final String changeFaceUrl = "https://service.example/mldlweb/magicpen/change/face";
    private final String tokenUrl = "https://service.example/mldlweb/token/generate";

    private OkHttpClient httpClient;

    private ApiClient() {
        // All three timeouts are 120 seconds, and every request goes through this one client.
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .build();
    }

    /**
     * The instance is created lazily on first use, with the null check repeated inside the lock so
     * that only one client gets built.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    /**
     * 异步get方法，参数值按UTF-8编码后拼接到url
     */
    public void get(String url, Map params, Callback callback) {
        // A URL that already has a query keeps it, and the new pairs are appended after it.
        if (url.indexOf("?") < 0) {
            url += "?";
        }
        if (params != null) {
            Set<String> keys = params.keySet();
            for (String key : keys) {
                try {
                    // Each value is cast to String, so a non-String value throws
                    // ClassCastException, which is not caught here. Form encoding turns "x y" into
                    // "x+y".
                    url = url + "&" + key + "=" + URLEncoder.encode((String) params.get(key), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        Request request = new Request.Builder().url(url).build();
        // The callback runs later on an OkHttp worker thread, not on the caller's thread.
        httpClient.newCall(request).enqueue(callback);
    }

    /**
     * 下载文件
     */
    public void downloadFile(String rootUrl, String shaderName, DownloadListener listener) {
        String url = resolveDownloadUrl(rootUrl, shaderName);
        String savePath = DirectoryManager.getChildFile(ModelPaths.getFileName(shaderName)).getAbsolutePath();
        DownloadManager.getInstance()
                .download(shaderName, url, new File(savePath), new DownloadManager.DownloadListener() {
                    @Override
                    public void onProgress(String md5, long fileSize, long progress, DownloadState2 state) {
                        // Only FAIL and SUCCESS reach the listener; intermediate progress states
                        // are ignored, and a null listener is allowed.
                        if (state == DownloadState2.FAIL) {
                            if (listener != null) {
                                listener.onFailure();
                            }
                        } else if (state == DownloadState2.SUCCESS) {
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        }
                    }
                });
    }

    public String resolveDownloadUrl(String rootUrl, String shaderName) {
        String url = rootUrl + shaderName;

        // Text resolution happens before the "/filter" check, so the check sees the resolved URL.
        url = ConfigHelper.resolveText(url);
        if (!url.contains("/filter")) {
            url = WebpNameUtil.toWebpName(url);
        }
        return url;
    }

    public boolean isDownloaded(String shaderName) {
        return DownloadManager.getInstance().isDownloaded(shaderName);
    }


    public interface DownloadListener {
        void onSuccess();

        void onFailure();
    }

}
