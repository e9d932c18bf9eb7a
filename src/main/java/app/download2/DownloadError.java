/*
 * Holds one failed request (the exception, the status code and the URL) from enqueueError until
 * the CdnSwitcher worker thread reads it.
 */
package app.download2;

import java.io.IOException;

public class DownloadError {

    public IOException exception;
    public int errorCode;
    public String url;

    public DownloadError(IOException exception, int errorCode, String url) {
        this.exception = exception;
        this.errorCode = errorCode;
        this.url = url;
    }
}
