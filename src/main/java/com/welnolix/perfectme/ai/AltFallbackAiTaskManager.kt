/*
 * Answers every AiTaskManager call by asserting false. AiTaskStore.onExit uses it for project
 * types that have no dedicated manager, so any call on it reaches a false assertion.
 */
package com.welnolix.perfectme.ai

import com.welnolix.perfectme.bean.ai.prj.AiPrj
import app.util6.Assertions

class AltFallbackAiTaskManager : AiTaskManager<AiPrj> {
    override fun cancelProject(task: AiPrj) {
        Assertions.assertTrue(false)
    }

    override suspend fun runTask(taskId: Long) {
        Assertions.assertTrue(false)
    }

    override fun bindListener(task: AiPrj, listener: ((Boolean) -> Unit)?) {
        Assertions.assertTrue(false)
    }

    override fun removeTask(taskId: Long) {
        Assertions.assertTrue(false)
    }
}
