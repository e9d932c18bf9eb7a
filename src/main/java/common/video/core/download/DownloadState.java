package common.video.core.download;

/**
 * State reported by {@link ModelDownloader} to its listener.
 */
public enum DownloadState {
    ING,
    SUCCESS,
    FAIL
}
