/*
 * Downloads one URL into one file through the shared DownloadManager and passes its progress on to
 * the listener set here. The step keeps no state of its own: getState looks it up in the manager
 * by URL, so two steps with the same URL see the same state.
 */
package app.download.chain;

import com.welnolix.video.download.DownloadManager;
import com.welnolix.video.download.DownloadState2;

import java.io.File;

public class FileDownloadStep implements DownloadStep{
    public String url;
    public File file;

    public DownloadManager.DownloadListener listener;
    private float progress;

    /**
     * Stores the fraction done: 512 of 2048 bytes gives 0.25. With float division, a total of 0
     * yields NaN or Infinity, not an exception.
     */
    public static void updateProgress(FileDownloadStep step, String url, long progress, long total, DownloadState2 state) {
        step.progress = 1.f*progress/total;
        if(step.listener!=null){
            step.listener.onProgress(url, progress, total, state);
        }
    }

    public FileDownloadStep(String url, File file) {
        this.url = url;
        this.file = file;
    }

    @Override
    public DownloadState2 getState() {
        return DownloadManager.getInstance().getDownloadState(url);
    }

    @Override
    public void start() {
        DownloadManager.getInstance().download("", url, file, new FileStepListener(this));
    }

    @Override
    public void setListener(DownloadManager.DownloadListener listener) {
        this.listener = listener;
    }

}
