package com.welnolix.perfectme.ai

import com.welnolix.perfectme.bean.ai.prj.AiPrj

/**
 * Manages the tasks of one kind of AI project, keyed by the project id.
 */
interface AiTaskManager<T : AiPrj> {
    fun cancelProject(prj: T)

    /**
     * Suspending, so it must be called from a coroutine.
     */
    suspend fun runTask(id: Long)

    fun bindListener(prj: T, listener: ((Boolean) -> Unit)?)

    fun removeTask(id: Long)
}
