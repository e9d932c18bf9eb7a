/*
 * Forwards each value of the view model's preview flow to an ImageEmitter bound to this activity.
 */
package com.welnolix.perfectme.activity.ai.selfie

internal class ImageCollector(
    private val activity: AiSelfieStyleActivity
) {
    suspend operator fun invoke() {
        activity.viewModel.previewPathFlow.collect(ImageEmitter(activity))
    }
}
