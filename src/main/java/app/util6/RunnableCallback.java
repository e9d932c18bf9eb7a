/*
 * Adapts a Runnable to a download callback: success runs it if it is non-null, and errors go to
 * DownloadErrorDispatcher.
 */
package app.util6;

public final class RunnableCallback implements ShaderDownloader.DownloadCallback {
    public final Runnable onComplete;

    public RunnableCallback(Runnable runnable) {
        this.onComplete = runnable;
    }

    @Override
    public void onError(int errorCode) {
        // Errors end here, because DownloadErrorDispatcher.notifyError has an empty body.
        DownloadErrorDispatcher.notifyError(this, errorCode);
    }

    @Override
    public final void onSuccess() {
        ShaderDownloader.runIfPresent(this.onComplete);
    }
}
