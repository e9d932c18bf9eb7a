/*
 * Models one AI project with its source image, mask, style, edit parameters, server task fields
 * and result info, implementing AiPrj. Status flags are computed from these fields on each read.
 * The @JsonIgnore members, which are the derived flags plus the transient progress and queue
 * counters, stay out of Jackson serialization.
 */
package com.welnolix.perfectme.bean.ai.prj

import com.welnolix.perfectme.bean.Second
import com.welnolix.perfectme.bean.ai.AiResultInfo
import com.welnolix.perfectme.bean.ai.params.AiBodyEditParams
import com.fasterxml.jackson.annotation.JsonIgnore

data class AiBodyPrj(

    override var id: Long,

    override var createTime: Long,

    var srcInfo: AiResultInfo,

    override var thumbPath: String? = null,

    var maskPath: String,

    override var taskId: String? = null,

    override var failCode: Int = 0,

    override var shouldShowDot: Boolean = false,

    var modelInfo: String? = null,

    @AiBodyPrjState
    var state: Int = 0,

    var styleName: String,

    var styleID: String,

    var editParam: AiBodyEditParams = AiBodyEditParams(),

    var onlineUrl: String? = null,

    var updateTime: Long = -1,

    var needTime: Second = Second(-1),

    var needTimeFrom: Long = 0,

    var resultInfo: AiResultInfo = AiResultInfo.empty,

    var editResultInfo: String? = null,
    ) : AiPrj {
    /**
     * Committed, loading and failed are delegated to AiPrjChecks; complete and canceled compare
     * state with AiBodyPrjState constants.
     */
    @get:JsonIgnore
    override val isCommitted: Boolean
        get() = AiPrjChecks.hasTaskId(this)
    @get:JsonIgnore
    override val isLoading: Boolean
        get() = AiPrjChecks.isProcessing(this)
    @get:JsonIgnore
    override val isFailed: Boolean
        get() = AiPrjChecks.hasFailCode(this)
    @get:JsonIgnore
    override val isComplete: Boolean
        get() = state == AiBodyPrjState.COMPLETED
    @get:JsonIgnore
    override val isCanceled: Boolean
        get() = state == AiBodyPrjState.CANCELED
    /**
     * Reads true only while the stored flag is set and isFailed also holds, so the flag drops out
     * once the failure clears.
     */
    @JsonIgnore
    var isCensorFailed = false
        get() = field && isFailed
    @JsonIgnore
    var modelResDownloadProgress = 0
    @JsonIgnore
    var waitingPos = 0
    /**
     * Returns 0 while resultInfo.empty is true, otherwise 1.
     */
    @get:JsonIgnore
    override val listNum: Int
        get() = if (resultInfo.empty) 0 else 1
    /**
     * Uses the result image only when the project is complete and that path is non-empty;
     * otherwise falls back to the source image.
     */
    @get:JsonIgnore
    override val listThumb: String
        get() = if (isComplete && resultInfo.imgPath.isNotEmpty()) {
            resultInfo.imgPath
        } else {
            srcPath
        }

    // The source path always comes from srcInfo; assigned values are ignored.
    override var srcPath: String
        get() = srcInfo.imgPath
        @Suppress("UNUSED_PARAMETER")
        set(value) {
        }

    override fun toString(): String {
        return "AiPrj: $id-$taskId, state:$state, lastTime:$needTime"
    }
}
