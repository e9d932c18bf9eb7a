/*
 * Gets the two comparison images by URL, downloading any that are not on disk and then decoding
 * both. ensureResources starts a download for each missing file and returns whether one is in
 * progress. Each successful download calls loadResourcesAsync, which does nothing until both local
 * files exist. It then decodes them on a worker thread and passes them through postProcess. A
 * caller that gets false from ensureResources calls loadResourcesAsync itself.
 */
package app.creator;

import app.storage2.DirectoryManager;
import app.util2.ConfigHelper;
import app.util6.ThreadUtil;
import com.welnolix.perfectme.util.BitmapUtils;
import com.welnolix.video.download.DownloadManager;
import com.welnolix.video.download.DownloadState2;

import java.io.File;

/**
 * 下载后创建bitmap
 */
public class DownloadingBitmapCreator extends BitmapCreator {
    private String leftUrl;
    private String rightUrl;

    public DownloadingBitmapCreator(String leftUrl, String rightUrl) {
        this.leftUrl = leftUrl;
        this.rightUrl = rightUrl;
    }

    private String resolveLocalPath(String url) {
        // Each URL maps to a fixed child file of the app directory, so the same URL always
        // resolves to the same local path.
        return DirectoryManager.getChildFile(url).getAbsolutePath();
    }

    @Override
    public boolean ensureResources(Runnable runnable) {
        final String leftUrl = this.leftUrl;
        final String rightUrl = this.rightUrl;
        // With either URL missing this returns true, so the caller treats the images as pending
        // and never loads them directly.
        if (leftUrl == null || rightUrl == null) return true;
        final String leftPath = resolveLocalPath(leftUrl);
        final String rightPath = resolveLocalPath(rightUrl);

        boolean downloading = false;
        if (!new File(leftPath).exists()) {
            DownloadManager.getInstance().download(leftUrl, ConfigHelper.resolveText(leftUrl), new File(leftPath), new DownloadManager.DownloadListener() {
                @Override
                public void onProgress(String url, long downloadedBytes, long totalBytes, DownloadState2 state) {
                    if (state == DownloadState2.SUCCESS) {
                        // If the other file is still downloading, this load exits at its existence
                        // check and the other download's callback finishes the work.
                        loadResourcesAsync(runnable);
                    }
                }
            });
            downloading = true;
        }
        if (!new File(rightPath).exists()) {
            DownloadManager.getInstance().download(rightUrl, ConfigHelper.resolveText(rightUrl), new File(rightPath), new DownloadManager.DownloadListener() {
                @Override
                public void onProgress(String url, long downloadedBytes, long totalBytes, DownloadState2 state) {
                    if (state == DownloadState2.SUCCESS) {
                        loadResourcesAsync(runnable);
                    }
                }
            });
            downloading = true;
        }
        return downloading;
    }

    @Override
    protected void loadResourcesAsync(Runnable runnable) {
        // Both local files must exist; a single finished download is not enough to start decoding.
        if (leftUrl == null || !new File(resolveLocalPath(leftUrl)).exists()
                || rightUrl == null || !new File(resolveLocalPath(rightUrl)).exists()) {
            return;
        }
        final String leftUrl = this.leftUrl;
        final String rightUrl = this.rightUrl;
        // Decoding runs on a worker thread; postProcess then delivers the result on the main
        // thread. The right image is the secondary one, drawn right of the line.
        ThreadUtil.runOnWorker(() -> postProcess(
                rightUrl != null ? BitmapUtils.decodeFile(resolveLocalPath(rightUrl)) : null,
                leftUrl != null ? BitmapUtils.decodeFile(resolveLocalPath(leftUrl)) : null,
                runnable));
    }
}
