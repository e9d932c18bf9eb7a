/*
 * Holds one hair-style AI project as a data class for Jackson: source, upload and result image
 * infos, mask path, chosen options and a numeric state from AiHairPrjState. The AiPrj members come
 * from these fields, so list display, completion and cancel checks follow state and resultInfo.
 * JsonIgnore members exist only at runtime and are left out of JSON.
 */
package com.welnolix.perfectme.bean.ai.prj

import com.welnolix.perfectme.ai.submit.SubmitParam
import com.welnolix.perfectme.bean.Second
import com.welnolix.perfectme.bean.ai.AiResultInfo
import com.welnolix.perfectme.bean.ai.cnimage.CNImagePathMode
import com.fasterxml.jackson.annotation.JsonIgnore

/**
 * Generated equals, hashCode and copy cover only constructor parameters, so isCensorFailed,
 * modelResDownloadProgress and waitingPos are neither compared nor carried by copy().
 */
data class AiHairPrj(
    override var id: Long,
    override var createTime: Long,
    var srcInfo: AiResultInfo,
    override var thumbPath: String? = null,
    var maskPath: String,
    override var taskId: String? = null,
    override var failCode: Int = 0,
    override var shouldShowDot: Boolean = false,
    @AiHairPrjState
    var state: Int = AiHairPrjState.INIT,
    var uploadInfo: AiResultInfo = AiResultInfo.empty,
    var hairOptionId: String? = null, // 发型效果id
    var param: SubmitParam? = null,
    var promptImgUrl: String? = null,
    var cnImagePathMode: CNImagePathMode? = null,
    var onlineUrl: String? = null, // 转为url
    var updateTime: Long = -1L,
    var needTime: Second = Second(-1),
    var needTimeFrom: Long = 0L,
    var resultInfo: AiResultInfo = AiResultInfo.empty
) : AiPrj {
    // 原图路径取自 srcInfo，写入被忽略
    override var srcPath: String
        get() = srcInfo.imgPath
        set(value) {}

    @get:JsonIgnore
    override val listThumb: String
        get() {
            // A COMPLETED project whose result path is empty, or any other state, falls back to
            // srcInfo.imgPath.
            return if (isComplete && resultInfo.imgPath.isNotEmpty()) {
                resultInfo.imgPath
            } else {
                srcPath
            }
        }

    @get:JsonIgnore
    override val listNum: Int
        get() {
            // This depends only on resultInfo, not on state.
            return if (resultInfo.empty) 0 else 1
        }

    @get:JsonIgnore
    override val isCanceled: Boolean
        get() {
            return state == AiHairPrjState.CANCELED
        }

    @get:JsonIgnore
    override val isComplete: Boolean
        get() {
            return state == AiHairPrjState.COMPLETED
        }

    /**
     * The getter ANDs the stored flag with isFailed, so it reads false while the fail-code check
     * fails, even if set to true.
     */
    @field:JsonIgnore
    var isCensorFailed = false
        get() = field && isFailed

    /********************** 以下参数不解析 **********************/

    @field:JsonIgnore
    var modelResDownloadProgress = 0

    @field:JsonIgnore
    var waitingPos = 0

    override fun toString(): String {
        // needTime is printed under the label lastTime.
        return "AiPrj: $id-$taskId, state:$state, lastTime:$needTime"
    }
}
