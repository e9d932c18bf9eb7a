/*
 * Download listener for the ignore-bug file: it keeps the VersionConfigBean that started the
 * download and forwards the detailed progress callback to ConfigManager.onVersionDownloaded, which
 * records the bean's bug version on success; the int overload and isActive go to
 * DownloadCallbacks.
 */
package com.welnolix.video.manager;

import com.welnolix.video.bean.VersionConfigBean;
import com.welnolix.video.download.DownloadCallbacks;
import com.welnolix.video.download.DownloadManager;
import com.welnolix.video.download.DownloadState2;

public final class VersionConfigDownloadListener implements DownloadManager.DownloadListener {

    public final VersionConfigBean bean;

    public VersionConfigDownloadListener(VersionConfigBean bean) {
        this.bean = bean;
    }

    @Override
    public void onProgress(int progress) {
        DownloadCallbacks.onProgress(this, progress);
    }

    @Override
    public final void onProgress(String path, long total, long current, DownloadState2 state) {
        ConfigManager.onVersionDownloaded(bean, path, total, current, state);
    }

    @Override
    public boolean isActive() {
        return DownloadCallbacks.isActive(this);
    }
}
