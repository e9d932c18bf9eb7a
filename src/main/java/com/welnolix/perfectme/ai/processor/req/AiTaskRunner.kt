/*
 * Forwards request work to TaskScheduler: immediate and delayed posting, saving and refreshing.
 * refreshTask saves the request's project before asking the scheduler to refresh it.
 */
package com.welnolix.perfectme.ai.processor.req

import app.ai.queue.TaskScheduler

object AiTaskRunner {
    fun runOnMain(request: ProcessRequest, runnable: Runnable) {
        TaskScheduler.post(runnable)
    }

    fun runDelayed(request: ProcessRequest, delayTime: Long, runnable: Runnable) {
        TaskScheduler.postDelayedTask(delayTime, runnable)
    }

    fun refreshTask(request: ProcessRequest) {
        request.saveProject()
        TaskScheduler.refresh(request)
    }

    fun saveTask(request: ProcessRequest) {
        TaskScheduler.save(request)
    }
}
