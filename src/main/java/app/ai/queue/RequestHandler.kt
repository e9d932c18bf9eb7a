/*
 * Runs process requests one per project id on the handler's looper. enqueue records a request as
 * pending and posts an execute message carrying its project id; handleMessage then moves it to the
 * running list and calls execute. A project id found in either list blocks a new enqueue, so a
 * request must go through removeRequest before its project can be queued again. enqueue,
 * removeRequest and clearAll change the lists under lock.
 */
package app.ai.queue

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.welnolix.perfectme.ai.processor.req.ProcessRequest

class RequestHandler(looper: Looper) : Handler(looper) {

    // Requests waiting for their execute message to be handled.
    private val pendingRequests = ArrayList<ProcessRequest>()
    // Requests that have been started and not yet removed.
    private val runningRequests = ArrayList<ProcessRequest>()
    private val lock = Any()

    /**
     * Matches by project id, not by request identity, and returns null rather than -1 when the id
     * is absent.
     */
    private fun findIndexOf(list: List<ProcessRequest>, id: Long): Int? {
        for (i in list.indices) {
            if (id == list[i].project.id) {
                return i
            }
        }
        return null
    }

    private fun pollRequest(list: MutableList<ProcessRequest>, id: Long): ProcessRequest? {
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            val req = iterator.next()
            if (id == req.project.id) {
                iterator.remove()
                return req
            }
        }
        return null
    }

    fun enqueue(req: ProcessRequest) {
        val inProgress = synchronized(lock) {
            val id = req.project.id
            findIndexOf(pendingRequests, id)
                ?: findIndexOf(runningRequests, id)
                ?: -1
        }
        // inProgress is -1 only when the id is in neither list.
        if (inProgress >= 0) {
            return
        }

        synchronized(lock) {
            pendingRequests.add(req)
        }

        val msg = obtainMessage(MSG_EXECUTE)
        // The message carries only the id, and handleMessage looks the request up again, so a
        // request removed in the meantime is skipped.
        msg.obj = req.project.id
        sendMessage(msg)
    }

    fun removeRequest(req: ProcessRequest) {
        synchronized(lock) {
            // A pending copy goes too, so its execute message finds nothing to run.
            pollRequest(pendingRequests, req.project.id)
            val iterator = runningRequests.iterator()
            while (iterator.hasNext()) {
                val current = iterator.next()
                if (current.project.id == req.project.id) {
                    iterator.remove()
                    break
                }
            }
        }
    }

    /**
     * Running requests stay in place; only pending ones and their queued execute messages are
     * dropped.
     */
    fun clearAll() {
        synchronized(lock) {
            pendingRequests.clear()
            removeMessages(MSG_EXECUTE)
        }
    }

    override fun handleMessage(msg: Message) {
        if (msg.what == MSG_EXECUTE) {
            val id = msg.obj as Long
            // If a request with this id is already running, the message is dropped.
            val isRunning = findIndexOf(runningRequests, id) != null
            if (isRunning) {
                return
            }

            val next = synchronized(lock) {
                pollRequest(pendingRequests, id)
            }

            next?.let {
                runningRequests.add(it)
                it.execute()
            }
        }
    }

    companion object {
        private const val MSG_EXECUTE = 1
    }
}
