/*
 * Pushes each selected style index from the view model to the adapter through IndexEmitter.
 */
package com.welnolix.perfectme.activity.ai.selfie

internal class IndexCollector(
    private val activity: AiSelfieStyleActivity
) {
    suspend operator fun invoke() {
        activity.viewModel.selectedStyleIndex.collect(IndexEmitter(activity))
    }
}
