package common.video.core.download;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads a model or resource file from its address into a local file on a background thread,
 * reporting progress and the end state; the listener is called on that thread.
 */
public class ModelDownloader {
    private static final ModelDownloader INSTANCE = new ModelDownloader();

    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Set<String> downloading = new HashSet<>();

    public interface DownloadListener {
        void onUpdate(String key, long current, long total, DownloadState state);
    }

    public static ModelDownloader getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isDownloading(String url) {
        return downloading.contains(url);
    }

    public void download(String key, String url, File target, DownloadListener listener) {
        synchronized (this) {
            downloading.add(url);
        }
        executor.execute(() -> {
            boolean ok = fetch(key, url, target, listener);
            synchronized (this) {
                downloading.remove(url);
            }
            if (listener != null) {
                listener.onUpdate(key, 0, 0, ok ? DownloadState.SUCCESS : DownloadState.FAIL);
            }
        });
    }

    private boolean fetch(String key, String url, File target, DownloadListener listener) {
        File temp = new File(target.getPath() + ".tmp");
        HttpURLConnection connection = null;
        try {
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            long total = connection.getContentLengthLong();
            long current = 0;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    current += read;
                    if (listener != null) {
                        listener.onUpdate(key, current, total, DownloadState.ING);
                    }
                }
            }
            return temp.renameTo(target);
        } catch (Exception e) {
            Log.e("ModelDownloader", "download failed: " + url, e);
            temp.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
