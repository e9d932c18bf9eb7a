/*
 * Routes every status text value from the view model to a TitleTextCollector bound to this
 * activity.
 */
package com.welnolix.perfectme.activity.ai.selfie

internal class ProgressCollector(
    private val activity: AiSelfieStyleActivity
) {
    suspend operator fun invoke() {
        activity.viewModel.statusTextFlow.collect(TitleTextCollector(activity))
    }
}
