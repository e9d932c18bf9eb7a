package app.gl3

import kotlinx.coroutines.CoroutineDispatcher
import kotlin.coroutines.CoroutineContext

/**
 * 自定义协程调度器：将任务提交到 GL 线程执行
 */
class GlDispatcher(private val glSharedThread: GlSharedThread) : CoroutineDispatcher() {

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        // Every block is posted to the GL thread's handler, so resumed coroutines run on that
        // thread in posting order.
        glSharedThread.getHandler().post(block)
    }

    companion object {
        private val shared by lazy { GlDispatcher(GlSharedThread()) }

        /** The dispatcher of the one shared GL thread, created on first use. */
        fun dispatcher(): GlDispatcher = shared
    }
}
