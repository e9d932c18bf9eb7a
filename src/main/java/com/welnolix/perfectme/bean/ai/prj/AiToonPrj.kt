/*
 * Holds one AI image project's fields and implements AiPrj, with progress kept as an Int state
 * taken from AiToonPrjState. The list, canceled and complete views are worked out from state,
 * resultInfo and srcPath, while isCommitted, isFailed and isLoading use AiPrj's own logic. These
 * derived getters carry @get:JsonIgnore, so Jackson does not serialize them.
 */
package com.welnolix.perfectme.bean.ai.prj

import com.welnolix.perfectme.bean.Second
import com.welnolix.perfectme.bean.ai.AiResultInfo
import com.fasterxml.jackson.annotation.JsonIgnore

data class AiToonPrj(
    override var id: Long,
    override var createTime: Long,
    override var srcPath: String,
    override var thumbPath: String? = null,
    override var taskId: String? = null,
    override var failCode: Int = 0,
    override var shouldShowDot: Boolean = false,
    var width: Int,
    var height: Int,
    var uploadWidth: Int = 0,
    var uploadHeight: Int = 0,

    @AiToonPrjState
    var state: Int = AiToonPrjState.INIT,
    var fromMoreStyle: Boolean,
    var styleID: String,
    var onlineUrl: String? = null,
    var updateTime: Long = -1,

    var needTime: Second = Second(-1),
    var needTimeFrom: Long = 0,
    var resultInfo: AiResultInfo = AiResultInfo.empty
) : AiPrj {

    @get:JsonIgnore
    override val listNum: Int
        get() {
            // Reports at most one result: 1 once resultInfo says it is not empty, otherwise 0.
            return if (resultInfo.empty.not()) 1 else 0
        }

    @get:JsonIgnore
    override val listThumb: String
        get() {
            // Both tests must pass, so a project in DOWNLOADED (9) with an image path still shows
            // srcPath until it reaches COMPLETED (15).
            if (resultInfo.imgPath.isNotEmpty() && isComplete) {
                return resultInfo.imgPath
            }
            return srcPath
        }

    @get:JsonIgnore
    override val isCanceled: Boolean
        get() {
            return state == AiToonPrjState.CANCELED
        }

    @get:JsonIgnore
    override val isCommitted: Boolean
        get() {
            return super.isCommitted
        }

    @get:JsonIgnore
    override val isComplete: Boolean
        get() {
            return state == AiToonPrjState.COMPLETED
        }

    @get:JsonIgnore
    override val isFailed: Boolean
        get() {
            return super.isFailed
        }

    @get:JsonIgnore
    override val isLoading: Boolean
        get() {
            return super.isLoading
        }

    /**
     * Jackson skips this queue position, so it is not serialized with the rest.
     */
    @JsonIgnore
    var waitingPos: Int = 0

    /**
     * The stored flag reads true only while isFailed also holds.
     */
    var isCensorFailed = false
        get() = field && isFailed

    override fun toString(): String {
        return "AiPrj: $id-$taskId, state:$state, " +
                "lastTime:${needTime.toString()}"
    }
}
