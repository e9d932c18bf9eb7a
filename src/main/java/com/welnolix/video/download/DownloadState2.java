package com.welnolix.video.download;

/**
 * State of a download as reported by {@link DownloadManager}: ING while bytes arrive, then SUCCESS
 * or FAIL. FAIL also stands for "not downloaded" when nothing is known about a file.
 */
public enum DownloadState2 {
    /**
     * Set as soon as download accepts a URL, before the first byte arrives.
     */
    ING,
    SUCCESS,
    FAIL
}
