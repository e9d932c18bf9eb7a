/*
 * Checks whether a DownloadRes file is already on disk and starts a DownloadManager download only
 * when it is not. Every path comes from the item's own getters.
 */
package app.download;

import com.welnolix.perfectme.bean.downloadres.DownloadRes;
import com.welnolix.video.download.DownloadManager;

import java.io.File;

import app.util6.Logger;

public abstract class DownloadResHelper {
    public static boolean isDownloaded(DownloadRes item) {
        File file = new File(item.getFullLocalFilePath());

        // An empty file counts as not downloaded, so a zero-length leftover is fetched again.
        return file.exists() && file.length() != 0;
    }

    public static void downloadIfMissing(DownloadRes item, DownloadManager.DownloadListener listener) {
        // When the file is already present the listener is never called, so callers must check
        // isDownloaded themselves for that case.
        if (isDownloaded(item)) {
            return;
        }

        Logger.logError("DownloadResHelper", "downloadRes" + "  : " + item.getUrlFilePath() + "  " + item.getLocalFilePath());
        DownloadManager.getInstance().download(item.getFileName(), item.getFullUrlFilePath(), new File(item.getFullLocalFilePath()), listener);
    }

    public static String getLocalPath(DownloadRes item) {
        return item.getFullLocalFilePath();
    }
}
