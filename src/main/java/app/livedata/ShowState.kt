/*
 * Closed set of display states for a task-driven page, from hidden through loading and queueing to
 * empty, failed, cancelled or succeeded.
 */
package app.livedata

/**
 * 状态
 */
sealed class ShowState {
    object Hidden : ShowState() //---隐藏
    object Idle : ShowState() //---初始加载
    object Loading : ShowState() //---加载中...
    object Empty : ShowState() //---空页
    /**
     * Only Fail, Waiting and Success carry data, and their toString overrides print a
     * Show-prefixed label in logs.
     */
    data class Fail(val censorFail: Boolean) : ShowState() { //---失败
        override fun toString() = "ShowFail(censorFail=$censorFail)"
    }
    object Cancelled : ShowState() //---已取消
    object Pending : ShowState() //---正在获取执行的顺序
    data class Waiting(val pos: Int) : ShowState() { //---等待
        override fun toString() = "ShowWaiting(pos=$pos)"
    }
    data class Success(val taskId: Long) : ShowState() { //---成功
        override fun toString() = "ShowSuccess(taskId=$taskId)"
    }
}
