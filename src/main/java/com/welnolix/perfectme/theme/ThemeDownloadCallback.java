package com.welnolix.perfectme.theme;

import com.welnolix.video.download.DownloadManager;
import com.welnolix.video.download.DownloadState2;

import java.io.File;

/**
 * Download listener tied to one theme archive file. Every progress callback is forwarded with that
 * file to ThemeConfigManager.unzipDownloadedTheme, which acts only once the state is SUCCESS.
 */
public final class ThemeDownloadCallback implements DownloadManager.DownloadListener {
    public final File file;
    public ThemeDownloadCallback(File file) {
        this.file = file;
    }
    @Override
    public final void onProgress(String id, long current, long total, DownloadState2 state) {
        ThemeConfigManager.unzipDownloadedTheme(file, id, current, total, state);
    }
}
