/*
 * Keeps one recent AI project row as a mutable Node keyed by the project id; its display fields
 * can be refreshed from another row or from an AiPrj.
 */
package com.welnolix.perfectme.adapter.ai

import com.welnolix.perfectme.bean.ai.prj.AiPrj
import app.tree.Node

data class RecentTaskUiItem(
    private val id: Long,
    var taskId: String?,
    var createTime: Long,
    var thumb: String,
    var state: Int,
    var selectMode: Int,
    var shouldShowDot:Boolean,
    var templateNum: Int
) : Node {
    override fun getId(): Long {
        return id
    }

    // Takes over the displayed fields of another item; templateNum is left as is.
    override fun setParent(ano: Node) {
        if (ano !is RecentTaskUiItem) {
            return
        }
        val ano0 = ano as RecentTaskUiItem
        val taskId = ano0.taskId;
        val createTime = ano0.createTime;
        val thumb = ano0.thumb;
        val state = ano0.state;
        val selectMode = ano0.selectMode;
        val shouldShowDoc = ano.shouldShowDot;
        this.taskId = taskId
        this.createTime = createTime
        this.state = state
        this.selectMode = selectMode
        this.thumb = thumb
        this.shouldShowDot = shouldShowDoc
    }

    override fun getParent(): Node {
        // Returns a new instance from copy(), so later changes to this row do not alter it.
        return copy()
    }

    fun updateFrom(task: AiPrj) {
        // Projects with another id are ignored and every field stays unchanged.
        if (id != task.id) return
        this.thumb = task.listThumb
        this.shouldShowDot = task.shouldShowDot
        this.templateNum = task.listNum
        // State codes are 0 for complete, 2 for failed and 1 otherwise; complete wins if both
        // flags are set.
        this.state = if (task.isComplete) {
            0
        } else if (task.isFailed) {
            2
        } else {
            1
        }

    }

    companion object {

    }

    /**
     * Seeds thumb from srcPath and state with 0, then updateFrom replaces thumb, dot, templateNum
     * and state, since the ids always match here.
     */
    constructor(task: AiPrj) : this(
        task.id,
        task.taskId,
        task.createTime,
        task.srcPath,
        0,
        0,
        false,
        task.listNum
    ) {
        updateFrom(task)
    }
}
