/*
 * Bundles what one download needs: the OkHttp client, a task listener, a CallHolder created fresh
 * for each context, and the download callback, which is held only weakly.
 */
package app.download.task;

import app.download.callback.DownloadCallback;

import java.lang.ref.WeakReference;

import okhttp3.OkHttpClient;

public class DownloadContext {

    private TaskListener listener;
    private WeakReference plateRef;
    private CallHolder callHolder;
    private OkHttpClient client;

    public DownloadContext(OkHttpClient client, TaskListener listener) {
        this.callHolder = new CallHolder();
        setClient(client);
        setListener(listener);
    }

    public CallHolder getCallHolder() {
        return callHolder;
    }

    public OkHttpClient getClient() {
        return this.client;
    }

    public DownloadCallback getCallback() {
        // setCallback must run before this, because plateRef starts null; the result is null once
        // the callback has been garbage-collected, so callers must check it.
        return  (DownloadCallback) this.plateRef.get();
    }

    public TaskListener getListener() {
        return this.listener;
    }

    public void setClient(OkHttpClient client) {
        this.client = client;
    }

    public void setCallback(DownloadCallback callback) {
        // A weak reference keeps this context from holding the callback alive, so the callback's
        // owner can be collected while the download still holds the context.
        this.plateRef = new WeakReference(callback);
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

}
