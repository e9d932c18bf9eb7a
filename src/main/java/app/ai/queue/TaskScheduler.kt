/*
 * Schedules AI process requests through a single RequestHandler on the main looper, which is
 * created on first use. The companion DefaultScheduler implements the interface itself, so calls
 * go straight to TaskScheduler. submit adds to queuedRequests and dispatches. cancelAll parks
 * everything queued in deferredRequests, and restoreDeferred or resumeById moves requests back and
 * dispatches them again. Only queued requests that are not ready, not canceled and have failCode 0
 * reach the handler.
 */
package app.ai.queue

import android.os.Looper
import com.welnolix.perfectme.ai.AiEvents
import com.welnolix.perfectme.ai.processor.req.ProcessRequest
import com.welnolix.perfectme.bean.ai.prj.AiPrj

interface TaskScheduler {

    companion object DefaultScheduler : TaskScheduler {
        private lateinit var handler: RequestHandler
        /**
         * Set before the handler is built, so ensureHandler creates it at most once.
         */
        private var handlerReady = false
        // Requests that are allowed to run.
        private val queuedRequests = mutableListOf<ProcessRequest>()
        // Requests put aside by cancelAll until they are resumed.
        private val deferredRequests = mutableListOf<ProcessRequest>()

        private fun ensureHandler() {
            if (handlerReady) return
            handlerReady = true
            val looper = Looper.getMainLooper()
            handler = RequestHandler(looper)
        }

        fun dispatch(req: ProcessRequest) {
            // A request not in queuedRequests (compared by equals), such as a deferred one, is not
            // sent.
            val idx = queuedRequests.indexOf(req)
            if (idx < 0) return

            ensureHandler()
            if (!req.isReady() && !req.isCanceled() && req.project.failCode == 0) {
                handler.enqueue(req)
            }
        }

        fun init() {
            ensureHandler()
        }

        fun cancel(req: ProcessRequest) {
            // cancel, post and postDelayedTask use handler without ensureHandler, so init,
            // dispatch or cancelAll must have run first; otherwise the lateinit access throws.
            handler.removeRequest(req)
        }

        fun cancelAll() {
            ensureHandler()
            handler.clearAll()
            // Requests already executing keep running, because clearAll only drops pending ones.
            deferredRequests.addAll(queuedRequests)
            queuedRequests.clear()
        }

        fun post(runnable: Runnable) {
            handler.post(runnable)
        }

        fun postDelayedTask(delayMillis: Long, runnable: Runnable) {
            handler.postDelayed(runnable, delayMillis)
        }

        /**
         * Takes a request off the running list and dispatches it again for its next step; a
         * request that is done, cancelled or failed is not queued again.
         */
        fun refresh(req: ProcessRequest) {
            // Cancels first because, while the id is still in the running list, the handler's
            // enqueue would ignore the dispatch.
            cancel(req)
            dispatch(req)
        }

        /**
         * Tells the observers of saveTrigger (the task store among them) that the request's
         * project changed.
         */
        fun save(req: ProcessRequest) {
            AiEvents.publishSaveTrigger(req.project.id)
        }

        fun submit(req: ProcessRequest) {
            // Nothing checks for duplicates here; the handler ignores a second enqueue of an id
            // that is already pending or running.
            queuedRequests.add(req)
            dispatch(req)
        }

        fun cancelById(id: Long) {
            val req = queuedRequests.firstOrNull { it.project.id == id }
            val deferred = deferredRequests.firstOrNull { it.project.id == id }
            // The request is removed from both lists, and only a queued one is also withdrawn from
            // the handler.
            if (deferred != null) {
                deferredRequests.remove(deferred)
            }
            if (req != null) {
                queuedRequests.remove(req)
                cancel(req)
            }
        }

        fun restoreDeferred() {
            // Requests are added before dispatching, since dispatch skips any request missing from
            // queuedRequests.
            queuedRequests.addAll(deferredRequests)
            for (req in deferredRequests) {
                dispatch(req)
            }
            deferredRequests.clear()
        }

        fun resumeById(id: Long) {
            val req = deferredRequests.firstOrNull { it.project.id == id } ?: return
            deferredRequests.remove(req)
            queuedRequests.add(req)
            dispatch(req)
        }

        fun retryById(id: Long) {
            for (req in queuedRequests) {
                if (req.project.id != id) continue
                dispatch(req)
                break
            }
        }

        fun checkTaskResult(taskInfo: AiPrj, onResult: (Boolean) -> Unit) {
            // With no taskId there is nothing to wait for, so the answer is true at once.
            if (taskInfo.taskId == null) {
                onResult(true)
                return
            }

            val pendingMatch = queuedRequests.firstOrNull { it.project.id == taskInfo.id }
            if (pendingMatch != null) {
                // A queued or deferred request for this project gives its answer later through its
                // listener.
                pendingMatch.setListener(onResult)
                return
            }

            val deferredMatch = deferredRequests.firstOrNull { it.project.id == taskInfo.id }
            if (deferredMatch != null) {
                deferredMatch.setListener(onResult)
                return
            }

            // A project with no tracked request also counts as true.
            onResult(true)
        }
    }
}
