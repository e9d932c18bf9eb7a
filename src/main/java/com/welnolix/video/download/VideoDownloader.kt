/*
 * Turns DownloadManager's callback download into a Flow of DownloadState values. Each collection
 * starts its own download. Progress callbacks become percentage Progress values. SUCCESS ends the
 * flow with DownloadCompleted, and any other state ends it with Failed.
 */
package com.welnolix.video.download

import java.io.File
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

object VideoDownloader {

    /**
     * Downloads [url] into [file] and emits the download states.
     */
    fun download(url: String, file: File): Flow<DownloadState> = callbackFlow {
        DownloadManager.getInstance().download(url, file, object : DownloadManager.DownloadListener {
            override fun isActive(): Boolean {
                return true
            }

            override fun onProgress(path: String?, bytesRead: Long, contentLength: Long, state: DownloadState2?) {
                when (state) {
                    DownloadState2.ING -> {
                        // For example, 512 of 2048 bytes gives 25.
                        val progress = (bytesRead * 1.0f / contentLength * 100).toInt() //current download progress
                        trySend(DownloadState.Progress(progress))
                    }
                    DownloadState2.SUCCESS -> {
                        trySend(DownloadState.DownloadCompleted)
                        close()
                    }
                    else -> {
                        // Any state other than ING or SUCCESS, including null, is treated as a
                        // failure.
                        trySend(DownloadState.Failed)
                        close()
                    }
                }
            }
        })
        // Suspends the producer until close() or cancellation; callbackFlow requires this call
        // before its block returns.
        awaitClose()
    }

}
