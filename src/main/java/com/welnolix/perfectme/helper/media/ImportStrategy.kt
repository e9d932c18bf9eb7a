package com.welnolix.perfectme.helper.media

/**
 * 媒体导入流程策略。
 *
 * 每个编辑器把自己的特殊逻辑写进对应的 Strategy，导入流程通过几个标准钩子调用。
 */
interface ImportStrategy {

    /** 执行传入的 Runnable。 */
    fun runOnMain(runnable: Runnable?)

    /** 针对所选的人脸列表执行前置检查；返回 true 表示可以继续。 */
    fun checkFaces(list: List<*>?): Boolean

    /** 该策略对应的模式值。 */
    fun getMode(): Int

    /** 图片加载完毕后执行。 */
    fun postDone()

    /**
     * Implementations may act here; AiSelfieTask shows a retry toast on each call and returns
     * false.
     */
    fun isSynchronous(): Boolean

    /** 当 [checkFaces] 通过后执行。 */
    fun runAfterCheck(runnable: Runnable?)
}
