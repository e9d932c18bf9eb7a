/*
 * Links guide steps into a chain that runs from the first step. A sentinel node at the end calls
 * the finish listener when it runs. push appends each new step after the current tail and moves
 * the sentinel behind it.
 */
package app.flow

import android.app.Activity

/**
 * 链式building器
 */
class PopperChain @JvmOverloads constructor(
    private val start: BaseGuideStep,
    private val callback: OnFinishListener? = null
) : GuideStep {
    
    private var current: BaseGuideStep = start
    
    // 空节点作为终点
    private val sentinel = object : BaseGuideStep() {
        override fun run(context: Activity) {
            callback?.onFinish()
        }
    }
    
    init {
        start.setNext(sentinel)
    }
    
    /**
     * link下一步骤
     */
    fun push(popper: BaseGuideStep): PopperChain {
        val next = current.setNext(popper)
        current = next
        next.setNext(sentinel)
        return this
    }
    
    override fun run(context: Activity) {
        start.run(context)
    }
}
