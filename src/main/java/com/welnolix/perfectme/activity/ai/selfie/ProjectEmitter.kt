/*
 * Reacts to the selected project: a non-null project selects its task by id, while null calls
 * setProcessVisible(false).
 */
package com.welnolix.perfectme.activity.ai.selfie

import com.welnolix.perfectme.bean.ai.prj.AiSelfiePrj
import kotlinx.coroutines.flow.FlowCollector

internal class ProjectEmitter(
    private val activity: AiSelfieStyleActivity
) : FlowCollector<AiSelfiePrj?> {
    override suspend fun emit(project: AiSelfiePrj?) {
        if (project != null) {
            activity.selectTask(project.id)
        } else {
            activity.setProcessVisible(false)
        }
    }
}
