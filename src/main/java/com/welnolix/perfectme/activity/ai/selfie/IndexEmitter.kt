/*
 * Copies each emitted index onto the adapter's selectIndex, keeping it in step with the view
 * model.
 */
package com.welnolix.perfectme.activity.ai.selfie

import kotlinx.coroutines.flow.FlowCollector

internal class IndexEmitter(
    private val activity: AiSelfieStyleActivity
) : FlowCollector<Int> {
    override suspend fun emit(index: Int) {
        activity.adapter.selectIndex = index
    }
}
