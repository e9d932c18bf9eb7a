/*
 * Carries download progress to TopItemListener and keeps the banner page position that asked for
 * the file, so a successful download can restart playback of that page.
 */
package com.welnolix.perfectme.view.main;

import com.welnolix.video.download.DownloadManager;
import com.welnolix.video.download.DownloadState2;

public final class DownloadProgressCallback implements DownloadManager.DownloadListener {

    public final TopItemListener listener;
    public final int position;

    public DownloadProgressCallback(TopItemListener listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public final void onProgress(String url, long current, long total, DownloadState2 state) {
        // Runs on every progress event, not only at the end; the static method acts only when the
        // state is SUCCESS.
        TopItemListener.onDownloadFinished(listener, position, url, current, total, state);
    }
}
