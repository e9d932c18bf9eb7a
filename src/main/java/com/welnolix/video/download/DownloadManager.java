/*
 * download() registers one Task per URL in running under the manager's lock, records ING and
 * queues run() on the pool. run() calls fetch(), which streams the body into a temp file and
 * passes each chunk's counts to notifyProgress(), then records SUCCESS or FAIL and sends the final
 * callback. The states map answers getDownloadState() under both the URL and the key. Between
 * chunks fetch() polls the cancel flag and every listener's isActive().
 */
package com.welnolix.video.download;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared downloader: fetches a URL over HTTP into a target file on a background thread and
 * reports progress and the end state to its listeners on that thread (callers post UI work to the
 * main thread themselves). A URL that is already downloading is not fetched twice; a second
 * listener joins the running download. States are remembered by URL and by key until removed.
 */
public class DownloadManager {

    private static final String TAG = "DownloadManager";

    /**
     * Receives the updates of one download: the key (the URL when no key was given), bytes so far,
     * total bytes (-1 if unknown) and the state. ING repeats while bytes arrive; SUCCESS or FAIL
     * ends it.
     */
    public interface DownloadListener {
        void onProgress(String key, long current, long total, DownloadState2 state);

        /**
         * Called only when the length is known, right after the ING callback for the same chunk.
         */
        default void onProgress(int percent) {
            DownloadCallbacks.onProgress(this, percent);
        }

        /**
         * Checked while the download runs; false stops it with FAIL.
         */
        default boolean isActive() {
            return DownloadCallbacks.isActive(this);
        }
    }

    /**
     * One download in flight; its key, URL and file come from the first caller and stay for every
     * listener that joins later.
     */
    private static final class Task {
        final String key;
        final String url;
        final File file;
        /**
         * Copy-on-write because callers add listeners from their own threads while the worker
         * iterates; each loop walks a snapshot.
         */
        final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
        /**
         * Volatile so a flag set by cancel() on another thread is seen by the worker at its next
         * chunk.
         */
        volatile boolean cancelled;

        Task(String key, String url, File file) {
            this.key = key;
            this.url = url;
            this.file = file;
        }
    }

    private static final DownloadManager INSTANCE = new DownloadManager();

    /**
     * At most three downloads read at once; further tasks wait in the queue while already
     * reporting ING. Daemon threads do not hold the process open.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3, r -> {
        Thread thread = new Thread(r, TAG);
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Keyed by URL only, so two calls with the same URL but different keys or files share one
     * download.
     */
    private final Map<String, Task> running = new ConcurrentHashMap<>();
    /**
     * Holds the last state under both URL and key; entries stay until removeDownload.
     */
    private final Map<String, DownloadState2> states = new ConcurrentHashMap<>();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public void download(String url, File file, DownloadListener listener) {
        download("", url, file, listener);
    }

    public void download(String key, String url, File file, DownloadListener listener) {
        // Invalid input fails at once on the caller's thread and records no state, so
        // getDownloadState still answers from earlier entries.
        if (TextUtils.isEmpty(url) || file == null) {
            if (listener != null) {
                listener.onProgress(TextUtils.isEmpty(key) ? url : key, 0, 0, DownloadState2.FAIL);
            }
            return;
        }
        Task task;
        // Lookup and insert share one lock with run()'s removal, so two concurrent calls for one
        // URL can't both start a task, and no listener joins after the final callback was sent.
        synchronized (this) {
            task = running.get(url);
            if (task != null) {
                if (listener != null) {
                    task.listeners.add(listener);
                }
                return;
            }
            // An empty key falls back to the URL, e.g. download(url, file, listener) reports and
            // stores under the URL alone.
            task = new Task(TextUtils.isEmpty(key) ? url : key, url, file);
            if (listener != null) {
                task.listeners.add(listener);
            }
            running.put(url, task);
            // Recorded before the task is queued, so isDownloading is true as soon as download
            // returns.
            setState(task, DownloadState2.ING);
        }
        final Task started = task;
        executor.execute(() -> run(started));
    }

    public DownloadState2 getDownloadState(String urlOrKey) {
        if (urlOrKey == null) {
            return DownloadState2.FAIL;
        }
        // A URL or key never seen, or removed, reads as FAIL, the same as a failed download.
        DownloadState2 state = states.get(urlOrKey);
        return state == null ? DownloadState2.FAIL : state;
    }

    public boolean isDownloading(String urlOrKey) {
        return getDownloadState(urlOrKey) == DownloadState2.ING;
    }

    public boolean isDownloaded(String urlOrKey) {
        return getDownloadState(urlOrKey) == DownloadState2.SUCCESS;
    }

    /**
     * Forgets the remembered state of a URL that is not downloading.
     */
    public void removeDownload(String url) {
        if (url == null || running.containsKey(url)) {
            return;
        }
        // Only the URL entry is removed; a state stored under a different key stays.
        states.remove(url);
    }

    public void cancel(String url) {
        Task task = url == null ? null : running.get(url);
        if (task != null) {
            // Takes effect at the next chunk read; the task then ends as FAIL and its temp file is
            // deleted.
            task.cancelled = true;
        }
    }

    public void cancelAll() {
        for (Task task : new ArrayList<>(running.values())) {
            task.cancelled = true;
        }
    }

    private void setState(Task task, DownloadState2 state) {
        states.put(task.url, state);
        states.put(task.key, state);
    }

    private boolean shouldStop(Task task) {
        if (task.cancelled) {
            return true;
        }
        // A single listener whose isActive() is false stops the download for every listener joined
        // to it.
        for (DownloadListener listener : task.listeners) {
            if (!listener.isActive()) {
                return true;
            }
        }
        return false;
    }

    private void run(Task task) {
        boolean ok = fetch(task);
        DownloadState2 end = ok ? DownloadState2.SUCCESS : DownloadState2.FAIL;
        // On success both counts of the final callback are the file's length, e.g. 5,000,000 and
        // 5,000,000; on failure both are 0.
        long length = ok ? task.file.length() : 0;
        // Removing the task and writing the end state together under the lock means a later
        // download() of this URL starts a fresh task rather than joining one that is ending.
        synchronized (this) {
            running.remove(task.url);
            setState(task, end);
        }
        // Runs after the lock is released; each listener's exception is logged so the rest still
        // hear the end state.
        for (DownloadListener listener : task.listeners) {
            try {
                listener.onProgress(task.key, length, length, end);
            } catch (Exception e) {
                Log.e(TAG, "listener failed: " + task.url, e);
            }
        }
    }

    /**
     * Writes into a ".tmp" sibling and renames it onto the target only after a complete read, so
     * the target never holds a partial file.
     */
    private boolean fetch(Task task) {
        File temp = new File(task.file.getPath() + ".tmp");
        HttpURLConnection connection = null;
        try {
            File parent = task.file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            connection = (HttpURLConnection) new URL(task.url).openConnection();
            // 15 s to connect and 30 s between reads; a timeout throws and ends in FAIL.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                Log.e(TAG, "download failed, HTTP " + code + ": " + task.url);
                return false;
            }
            // -1 when the server sends no length; percent then stays -1 and no completeness check
            // is made.
            long total = connection.getContentLengthLong();
            long current = 0;
            int lastPercent = -1;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // Checked after a read returns, before the chunk is written; throwing reuses
                    // the catch block's temp cleanup.
                    if (shouldStop(task)) {
                        throw new IOException("cancelled");
                    }
                    out.write(buffer, 0, read);
                    current += read;
                    // E.g. 2,048,000 of 4,096,000 bytes gives 50.
                    int percent = total > 0 ? (int) (current * 100 / total) : -1;
                    // With a known length listeners hear at most once per percent step; with no
                    // length, on every chunk.
                    if (percent != lastPercent || total <= 0) {
                        lastPercent = percent;
                        notifyProgress(task, current, total, percent);
                    }
                }
            }
            // A stream that closes early ends the loop like a normal end, so the byte count is
            // compared with the length.
            if (total > 0 && current != total) {
                throw new IOException("incomplete: " + current + " of " + total);
            }
            // File.renameTo can fail when the target exists on some platforms, so the old file is
            // deleted first.
            if (task.file.exists()) {
                task.file.delete();
            }
            if (!temp.renameTo(task.file)) {
                throw new IOException("rename failed: " + task.file);
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "download failed: " + task.url, e);
            temp.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Sends the byte counts with ING, then the percent hook only when a length is known.
     */
    private void notifyProgress(Task task, long current, long total, int percent) {
        for (DownloadListener listener : task.listeners) {
            try {
                listener.onProgress(task.key, current, total, DownloadState2.ING);
                if (percent >= 0) {
                    listener.onProgress(percent);
                }
            } catch (Exception e) {
                Log.e(TAG, "listener failed: " + task.url, e);
            }
        }
    }
}
