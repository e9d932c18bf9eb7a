/*
 * enqueue builds the task list with the builder lambda and registers it on the calling thread's
 * Looper queue, so that thread must have a Looper. cnt indexes the next task to run.
 */
package idle.queue

import android.os.Looper
import android.os.MessageQueue

/**
 * 空闲消息执行队列
 *
 * 当前线程的消息队列空闲时逐条执行任务：
 * 任务返回 true 时进入下一条，返回 false 时在下次空闲时重试同一条，
 * 全部完成后移除该 IdleHandler。
 */
class IdleTaskQueue private constructor(builder: MutableList<() -> Boolean>.() -> Unit) :
    MessageQueue.IdleHandler {

    private val tasks = mutableListOf<() -> Boolean>().apply(builder)

    private var cnt = 0

    companion object {
        @JvmStatic
        fun enqueue(builder: MutableList<() -> Boolean>.() -> Unit) {
            Looper.myQueue().addIdleHandler(IdleTaskQueue(builder))
        }
    }

    override fun queueIdle(): Boolean {
        // Returning false removes the handler. With an empty list, this happens on the first idle
        // call.
        if (cnt == tasks.size) return false
        if (tasks[cnt]()) cnt++
        return true
    }

}
