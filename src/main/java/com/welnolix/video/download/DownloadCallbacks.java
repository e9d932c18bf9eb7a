package com.welnolix.video.download;

/**
 * Default behaviour of the optional {@link DownloadManager.DownloadListener} methods, for
 * listeners that delegate to it.
 */
public final class DownloadCallbacks {

    /**
     * Static helpers only; never instantiated.
     */
    private DownloadCallbacks() {
    }

    /**
     * Percent progress is ignored by default; the byte counts arrive through the ING state.
     */
    public static void onProgress(DownloadManager.DownloadListener listener, int percent) {
    }

    /**
     * A listener keeps its download running unless it says otherwise.
     */
    public static boolean isActive(DownloadManager.DownloadListener listener) {
        // Returning false here would stop the whole download for every listener that joined it,
        // not only for this one.
        return true;
    }
}
