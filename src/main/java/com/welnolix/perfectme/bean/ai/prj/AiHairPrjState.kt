package com.welnolix.perfectme.bean.ai.prj

/**
 * Kept at runtime so the annotation stays visible on the state property.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class AiHairPrjState {
    companion object {
        /* 当前正在进行任务的流程 */
        const val INIT = 0 // 流程
        /**
         * The numbers are compared as ranges elsewhere, for example notProcess checks 0..5, so
         * keep the step order when renumbering.
         */
        const val COPIED_SRC = 1 // 复制原图
        const val UPLOADING = 2 // 开始上传
        const val UPLOADED = 3 // 上传完成
        const val COMMITTED = 4 // 素材提交

        /* 检测流程 */
        const val WAITING = 5 // 任务排队中
        const val PROCESSING = 6 // 服务器处理中
        const val PROCESSED = 7 // 处理完成
        // 下载结果原始图片
        const val DOWNLOADING = 8// 下载中
        const val DOWNLOADED = 9 //下载完成

        /* 最终处理完成结果 */
        const val REDRAW = 10 // 重绘

        /**
         * The gap from 10 leaves room for later steps before completion.
         */
        const val COMPLETED = 15 // 处理完成

        /* 取消任务 */
        const val CANCELED = 30 // 任务是否已取消
    }
}
