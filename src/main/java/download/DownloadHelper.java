/*
 * Downloads a URL to a local path on a background thread and records the outcome per path. One
 * shared instance reuses the OkHttpClient from HttpClientManager. download() registers the
 * callback under the URL, marks the path ING and enqueues a GET carrying the device user agent.
 * The OkHttp callback then streams the body into a temp file, renames it onto the path and sets
 * SUCCESS, or sets FAIL on any error. In both cases the URL's callback entry is removed once the
 * request ends.
 */
package download;

import com.welnolix.perfectme.manager.HttpClientManager;

import android.util.Log;

import com.welnolix.perfectme.manager.ThrowHelper;

import app.util6.FileUtils;

import app.download2.DeviceInfoManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadHelper {
    private OkHttpClient client;
    /**
     * Holds a url's callback from download() until its request fails or its response is handled,
     * so an entry marks a url still in flight.
     */
    private Map<String, DownloadCallback> listeners = Collections.synchronizedMap(new HashMap<>());
    /**
     * Keyed by save path, not url, so two urls saved to one path share a status.
     */
    private Map<String, DownloadStatus> statuses = Collections.synchronizedMap(new HashMap<>());
    private HashMap pendingUrls = new HashMap<>();

    public static DownloadHelper getInstance() {
        return Holder.instance;
    }

    private DownloadHelper() {
        client = HttpClientManager.getInstance().getClient();
    }

    /**
     * Holder is initialized on the first getInstance call, and the JVM runs its static block once,
     * so only one instance is created even with concurrent callers.
     */
    private static class Holder {
        static DownloadHelper instance;

        static {
            instance = new DownloadHelper();
        }
    }

    /**
     * Synchronized so the check for an existing url entry and the put below can't interleave
     * between two callers.
     */
    public synchronized void download(String filter, String url, String saveName, DownloadCallback callback) {
        ThrowHelper.throwIfNotNull(listeners.get(url));

        Request request = new Request.Builder()
                .url(url)
                .addHeader("User-Agent", DeviceInfoManager.getInstance().getUserAgent())
                .build();
        listeners.put(url, callback);
        statuses.put(saveName, DownloadStatus.ING);
        System.currentTimeMillis();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("DownloadHelper", "onResponse: " + "下载文件失败=" + url, e);
                DeviceInfoManager.getInstance().reportDownloadError(e, -1, url);
                statuses.put(saveName, DownloadStatus.FAIL);
                listeners.remove(url);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Runs on an OkHttp worker thread, so the maps above are touched from several
                // threads and are therefore synchronized.
                File saveFile = new File(saveName);
                // Any old file at the path is gone before the body is read, so a failed download
                // leaves nothing at saveName.
                if (saveFile.exists()) {
                    saveFile.delete();
                    Log.d("DownloadHelper", "onResponse: " + "删除文件 " + saveName);
                }
                // The temp path is saveName with "temp" appended, e.g. /x/a.zip becomes
                // /x/a.ziptemp.
                File tmpFile = new File(saveName + "temp");
                if (tmpFile.exists()) {
                    tmpFile.delete();
                }
                FileUtils.prepareFile(tmpFile);
                InputStream inputStream = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                long total = response.body().contentLength();
                try {
                    if (response.isSuccessful()) {
                        inputStream = response.body().byteStream();
                        fos = new FileOutputStream(tmpFile);
                        while ((len = inputStream.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                        }
                        fos.flush();
                        inputStream.close();
                        fos.close();
                        // Only a fully written body is renamed onto saveName, so nothing at that
                        // path is ever a partly written copy.
                        tmpFile.renameTo(saveFile);
                        statuses.put(saveName, DownloadStatus.SUCCESS);
                    } else {
                        Log.e("DownloadHelper", "onResponse error:" + response.code());
                        DeviceInfoManager.getInstance().reportDownloadError(null, response.code(), url);
                        statuses.put(saveName, DownloadStatus.FAIL);
                        listeners.remove(url);
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("DownloadHelper", "onResponse: " + "写文件失败", e);
                    statuses.put(saveName, DownloadStatus.FAIL);
                    if (saveFile.exists()) {
                        saveFile.delete();
                    }
                    if (tmpFile.exists()) {
                        tmpFile.delete();
                    }
                    try {
                        if (inputStream != null)
                            inputStream.close();
                        if (fos != null)
                            fos.close();
                    } catch (IOException e1) {
                        Log.e("DownloadHelper", "关闭流失败", e1);
                    }
                }

                // Reached after a success or after a caught write error.
                listeners.remove(url);
            }
        });
    }


    public interface DownloadCallback {
    }
}
