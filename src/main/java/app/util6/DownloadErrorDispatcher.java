/*
 * Error hook for download callbacks; its body is empty.
 */
package app.util6;

public abstract class DownloadErrorDispatcher {
    public static void notifyError(ShaderDownloader.DownloadCallback downloadCallback, int errorCode) {
    }
}
