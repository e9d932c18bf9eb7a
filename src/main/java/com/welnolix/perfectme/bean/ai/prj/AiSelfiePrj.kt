/*
 * Holds one AI selfie job as a Jackson-serializable record: the source, mask, uploaded, downloaded
 * and result images, a numeric state code, the server task id and an estimated wait. Getters
 * marked JsonIgnore are computed from state, failCode and resultInfo each time they are read, so
 * they are not written out when the record is serialized.
 */
package com.welnolix.perfectme.bean.ai.prj

import com.welnolix.perfectme.bean.Second
import com.welnolix.perfectme.bean.ai.AiResultInfo
import com.fasterxml.jackson.annotation.JsonIgnore

data class AiSelfiePrj(
    override var id: Long,
    override var createTime: Long,
    var srcInfo: AiResultInfo, // 原图
    var maskInfo: AiResultInfo,
    var styleId: String,
    override var thumbPath: String? = null, // 自拍首页列表缩略图
    @AiSelfiePrjState
    var state: Int = AiSelfiePrjState.INIT,
    var uploadInfo: AiResultInfo = AiResultInfo.empty, // 上传到后台的图
    var onlineUrl: String? = null, // 效果图
    var onlineOriginUrl: String? = null,
    var downloadUrl: String? = null, // 成功结果图
    var taskFromEvent: String? = null,
    override var taskId: String? = null, // 请求返回的id，可以获取进度
    var updateTime: Long = -1L,
    var needTime: Second = Second(-1), // 预估耗时(s)，用于显示等待界面
    var needTimeFrom: Long = 0L, // needTime 的计时起点
    var downloadInfo: AiResultInfo = AiResultInfo.empty,
    var resultInfo: AiResultInfo = AiResultInfo.empty,
    override var failCode: Int = 0,
    override var shouldShowDot: Boolean = false,
) : AiPrj {

    /**
     * Declared outside the constructor, so it is excluded from equals, hashCode and copy, and is
     * always 0 after deserialization.
     */
    @JsonIgnore
    var waitingPos = 0

    @get:JsonIgnore
    override val listNum: Int
        get() = if (resultInfo.empty) 0 else 1

    /**
     * Uses the result image only when its path is non-empty and state is COMPLETED; a result path
     * while state is PROCESSED still shows srcPath.
     */
    @get:JsonIgnore
    override val listThumb: String
        get() = resultInfo.imgPath.takeIf { it.isNotEmpty() && isComplete }
            ?: srcPath

    /**
     * Has no backing field: the setter changes imgPath on the existing srcInfo object rather than
     * replacing srcInfo.
     */
    override var srcPath: String
        get() = srcInfo.imgPath
        set(value) {
            srcInfo.imgPath = value
        }

    @get:JsonIgnore
    override val isComplete: Boolean
        get() = state == AiSelfiePrjState.COMPLETED

    /**
     * These overrides keep the interface's default logic and only add JsonIgnore to the getter.
     */
    @get:JsonIgnore
    override val isCommitted: Boolean
        get() = super.isCommitted

    @get:JsonIgnore
    override val isCanceled: Boolean
        get() = state == AiSelfiePrjState.CANCELED

    @get:JsonIgnore
    override val isFailed: Boolean
        get() = super.isFailed

    @get:JsonIgnore
    override val isLoading: Boolean
        get() = super.isLoading

    /**
     * Depends only on failCode, whatever the state is.
     */
    @get:JsonIgnore
    val isCensorFailed: Boolean
        get() = failCode == -702
}
