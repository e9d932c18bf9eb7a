/*
 * Pairs a download's Future with its DownloadContext; the static create factory builds each
 * instance and sets both fields.
 */
package app.download.task;

import java.util.concurrent.Future;

public class DownloadTask {

    private Future future;

    private DownloadContext callHolder;

    static public DownloadTask create(Future future, DownloadContext callHolder) {
        DownloadTask task = new DownloadTask();
        task.future = future;
        task.callHolder = callHolder;
        return task;
    }

}
