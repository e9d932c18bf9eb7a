package com.welnolix.perfectme.activity.ai.selfie

internal class ProjectCollector(
    private val activity: AiSelfieStyleActivity
) {
    /**
     * Suspends until the launching scope is cancelled.
     */
    suspend operator fun invoke() {
        // Shared flow: collection never completes normally.
        activity.viewModel.selectedProjectFlow.collect(ProjectEmitter(activity))
    }
}
