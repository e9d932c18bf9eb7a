/*
 * Declares the shared contract for every AI project kind. Jackson writes a type-name property with
 * each object, so stored JSON reads back as the right subtype. Being sealed keeps the subtypes in
 * this package and module, which lets the when expressions in AiPrjKt stay exhaustive without an
 * else branch.
 */
package com.welnolix.perfectme.bean.ai.prj

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonTypeInfo

@JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME,
    include = JsonTypeInfo.As.PROPERTY,
)
sealed interface AiPrj {
    companion object {
        const val EMPTY_ID = -1L
    }
    // 任务ID
    val id: Long

    // 创建时间戳
    var createTime: Long

    // 原图
    var srcPath: String
    // 缩略图
    var thumbPath: String?

    // 任务 id
    var taskId: String?
    // 失败码
    var failCode: Int

    // 提示点
    var shouldShowDot: Boolean

    /********************** 以下参数不解析 **********************/

    // 首页列表展示数量
    val listNum: Int

    // 首页列表图片地址
    val listThumb: String

    /**
     * [AiHairPrjState.CANCELED]
     */
    val isCanceled: Boolean

    /**
     * 提交后是否成功
     *
     * [AiHairPrjState.COMMITTED]
     */
    @get:JsonIgnore
    val isCommitted: Boolean
        get() = AiPrjChecks.hasTaskIdFlag(this)

    /**
     * [AiHairPrjState.COMPLETED]
     */
    val isComplete: Boolean

    /**
     * 是否失败
     */
    @get:JsonIgnore
    val isFailed: Boolean
        get() = AiPrjChecks.hasFailCodeFlag(this)

    /**
     * Like isCommitted and isFailed, this is computed by AiPrjChecks from the project on each read
     * and kept out of JSON.
     */
    @get:JsonIgnore
    val isLoading: Boolean
        get() = AiPrjChecks.isProcessingFlag(this)
}
