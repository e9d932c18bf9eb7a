/*
 * Static helpers that turn a DownloadRes into path or hash strings, either by delegating to shared
 * helpers or by joining a directory with the file name.
 */
package download2;

import app.util2.ConfigHelper;

import com.welnolix.perfectme.bean.downloadres.DownloadRes;

import java.io.File;

import app.storage2.DirectoryManager;
import app.download.DownloadResHelper;

public abstract class DownloadPaths {

    public static String getLocalFile(DownloadRes downloadRes) {
        return DirectoryManager.getChildFile(downloadRes.getLocalFilePath()).getAbsolutePath();
    }

    public static String getUrlFileHash(DownloadRes downloadRes) {
        return ConfigHelper.resolveText(downloadRes.getUrlFilePath());
    }

    public static String getResFilePath(DownloadRes downloadRes) {
        return DownloadResHelper.getLocalPath(downloadRes);
    }

    /**
     * Joins with the platform separator and does no normalizing, so dir "res/a" and name "x.zip"
     * give "res/a/x.zip", while a dir that already ends in a separator yields a doubled one.
     */
    public static String getLocalFullPath(DownloadRes downloadRes) {
        return downloadRes.getLocalDirPath() + File.separator + downloadRes.getFileName();
    }

    public static String getUrlFullPath(DownloadRes downloadRes) {
        return downloadRes.getUrlDirPath() + File.separator + downloadRes.getFileName();
    }
}
