/*
 * Each stream gets its own coroutine, because collect suspends until its flow ends, so sequential
 * collection in one coroutine would reach only the first stream. Launch order sets no order
 * between emissions, and cancelling the caller's scope stops all eight collectors together.
 */
package com.welnolix.perfectme.activity.ai.selfie

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Starts one coroutine per view model stream that the style screen observes. */
internal class ScopeLauncher(
    private val activity: AiSelfieStyleActivity
) {
    operator fun invoke(scope: CoroutineScope) {
        scope.launch { StyleListCollectLoader(activity).invoke() }
        scope.launch { ScrollPositionLoader(activity).invoke() }
        scope.launch { ThumbnailLoader(activity).invoke() }
        scope.launch { DownloadStateLoader(activity).invoke() }
        scope.launch { ProgressCollector(activity).invoke() }
        scope.launch { IndexCollector(activity).invoke() }
        scope.launch { ProjectCollector(activity).invoke() }
        scope.launch { ImageCollector(activity).invoke() }
    }
}
