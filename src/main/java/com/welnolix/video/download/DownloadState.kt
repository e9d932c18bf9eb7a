/*
 * A closed set of download outcomes: a progress value, completion or failure.
 */
package com.welnolix.video.download

/**
 * States emitted by [VideoDownloader.download].
 */
sealed class DownloadState {
    data class Progress(val progress: Int) : DownloadState()

    object DownloadCompleted : DownloadState()

    object Failed : DownloadState()
}
