/*
 * Download callback tied to one filter config version; every progress call is forwarded to
 * FilterDownloadUtils.onFilterVersionDownloaded, which stores the version only on SUCCESS.
 */
package com.welnolix.video.manager;

import com.welnolix.video.download.DownloadManager;
import com.welnolix.video.download.DownloadState2;

public final class VersionDownloadListener implements DownloadManager.DownloadListener {
    public final int version;

    public VersionDownloadListener(int version) {
        this.version = version;
    }

    @Override
    public final void onProgress(String tag, long total, long completed, DownloadState2 state) {
        // The tag is passed in the file-path slot, and total and completed in the size and byte
        // slots.
        FilterDownloadUtils.onFilterVersionDownloaded(this.version, tag, total, completed, state);
    }
}
