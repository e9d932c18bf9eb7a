/*
 * Stores one AI profile project: source and thumbnail paths, project type, lifecycle state, task
 * and failure data, timing fields and results. It implements AiPrj, reading state directly for
 * completion and cancellation and deferring task, failure and loading checks to AiPrjChecks.
 * Derived getters are kept out of Jackson output, so only stored fields serialize.
 */
package com.welnolix.perfectme.bean.ai.prj

import com.welnolix.perfectme.bean.Second
import com.welnolix.perfectme.bean.ai.AiPrjType
import com.welnolix.perfectme.bean.ai.AiResultInfo
import com.fasterxml.jackson.annotation.JsonIgnore

data class AiProfilePrj(
    override val id: Long,
    override var srcPath: String,
    override var thumbPath: String? = null,
    @AiPrjType var prjType: Int,

    override var createTime: Long = System.currentTimeMillis(),
    override var taskId: String? = null,
    override var failCode: Int = 0,
    override var shouldShowDot: Boolean = false,

    @AiProfileState var state: Int = AiProfileState.INIT,
    var skin: String = "",
    var style: String = "",
    var rendererId: String = "",
    var renderConfig: String? = null,
    var taskFromEvent: String? = null,

    var onlineUrl: String? = null,
    var updateTime: Long = -1L,
    var needTimeFrom: Long = -1L,
    var needTime: Second = Second(-1),

    var resList: List<AiResultInfo>? = null
) : AiPrj {

    // -1 stays invalid, project type 1 maps to online task 0, every other type to online task 1
    @get:JsonIgnore
    val onlineTaskType: Int
        get() {
            return when (prjType) {
                -1 -> -1
                1 -> 0

                else -> 1
            }
        }

    /**
     * Each derived getter is excluded from JSON, so after deserializing it is recomputed from the
     * stored fields.
     */
    @get:JsonIgnore
    override val isComplete: Boolean
        get() {
            // Only COMPLETED (10) counts; CANCELED (30) does not.
            return state == AiProfileState.COMPLETED
        }

    @get:JsonIgnore
    override val isCommitted: Boolean
        get() {
            return AiPrjChecks.hasTaskId(this)
        }

    @get:JsonIgnore
    override val isCanceled: Boolean
        get() {
            return state == AiProfileState.CANCELED
        }

    @get:JsonIgnore
    override val isFailed: Boolean
        get() {
            return AiPrjChecks.hasFailCode(this)
        }

    @get:JsonIgnore
    override val isLoading: Boolean
        get() {
            return AiPrjChecks.isProcessing(this)
        }

    @get:JsonIgnore
    override val listNum: Int
        get() {
            // A null list and an empty list both give 0.
            return resList?.size ?: 0
        }

    @get:JsonIgnore
    override val listThumb: String
        get() {
            // Uses the first result's image; with no results, falls back to the source path.
            return resList?.firstOrNull()?.imgPath ?: srcPath
        }

    override fun toString(): String {
        // State prints as its raw integer code.
        return "AiPrj: $id-$taskId, type:$prjType, state:${state}, lastTime:$needTime"
    }
}
