/*
 * Holds one clothes-swap AI project, serialised by Jackson. Runtime-only and derived values are
 * marked with @JsonIgnore so they are not written out. Cancelled and complete status come from the
 * integer state. Committed, failed and loading status are delegated to AiPrjChecks, which is given
 * the whole project, including its taskId and failCode.
 */
package com.welnolix.perfectme.bean.ai.prj

import com.welnolix.perfectme.bean.Second
import com.welnolix.perfectme.bean.ai.AiResultInfo
import com.welnolix.perfectme.bean.ai.params.AiBodyEditParams
import com.fasterxml.jackson.annotation.JsonIgnore

/**
 * 换衣prj
 */
data class AiClothesPrj(
    override var id: Long,
    override var createTime: Long,
    var srcInfo: AiResultInfo,
    override var thumbPath: String? = null,
    var maskPath: String,
    override var taskId: String? = null,

    override var failCode: Int = 0,
    override var shouldShowDot: Boolean = false,
    @AiClothesPrjState
    var state: Int = AiClothesPrjState.INIT,
    var styleName: String,
    var styleID: String,
    var editParam: AiBodyEditParams = AiBodyEditParams(),
    var onlineUrl: String? = null,

    var updateTime: Long = -1,

    // 预估剩余时间
    var needTime: Second = Second(-1),

    // 更新剩余预估时间时的起始时间
    var needTimeFrom: Long = 0,

    // 结果信息
    var resultInfo: AiResultInfo = AiResultInfo.empty,
    var editResultInfo: String? = null,
) : AiPrj {
    /**
     * The stored flag only counts while isFailed is also true, so clearing the failure hides it
     * without resetting the field.
     */
    @JsonIgnore
    var isCensorFailed = false
        get() = field && isFailed

    /**
     * Transient progress value, kept out of JSON so a reload starts it at 0.
     */
    @JsonIgnore
    var modelResDownloadProgress = 0
    @JsonIgnore
    var waitingPos = 0

    @get:JsonIgnore
    override val listNum: Int
        get() = if (resultInfo.empty) 0 else 1

    /**
     * A completed project with an empty result imgPath still falls back to srcPath.
     */
    @get:JsonIgnore
    override val listThumb: String
        get() = if (isComplete && resultInfo.imgPath.isNotEmpty()) {
            resultInfo.imgPath
        } else srcPath

    /**
     * Always reads srcInfo.imgPath; assignments are ignored, so srcInfo stays the only source of
     * the path.
     */
    override var srcPath: String
        get() = srcInfo.imgPath
        set(value) {}

    @get:JsonIgnore
    override val isCanceled: Boolean
        get() = state == AiClothesPrjState.CANCELED

    @get:JsonIgnore
    override val isCommitted: Boolean
        get() = AiPrjChecks.hasTaskId(this)

    @get:JsonIgnore
    override val isComplete: Boolean
        get() = state == AiClothesPrjState.COMPLETED

    @get:JsonIgnore
    override val isFailed: Boolean
        get() = AiPrjChecks.hasFailCode(this)

    @get:JsonIgnore
    override val isLoading: Boolean
        get() = AiPrjChecks.isProcessing(this)

    override fun toString(): String =
        "AiPrj: " + id + "-" + taskId + ", state:" + state + ", lastTime:" + needTime
}
