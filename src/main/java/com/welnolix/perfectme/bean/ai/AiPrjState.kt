package com.welnolix.perfectme.bean.ai

/**
 * Project state codes. CANCELED is 30, outside the 0 to 13 range, so numeric order cannot be used
 * to compare it with other states.
 */
annotation class AiPrjState {
    companion object {
        //初始状态
        const val INIT = 0
        //已拷贝原文
        const val COPIED_SRC = 1
        //上传中
        const val UPLOADING = 2
        //上传完成
        const val UPLOADED = 3
        //等待ai处理
        const val WAITING = 4
        //处理中
        const val PROCESSING = 5
        //ai处理完成
        const val PROCESSED = 6
        //结果下载中
        const val DOWNLOADING = 7
        //结果下载完成
        const val DOWNLOADED = 8
        //美化中
        const val BEAUTYFYING = 9
        //完成
        const val COMPLETED = 10
        //取消中
        const val CANCELING = 11
        //原图审核出错
        const val SRC_CENSORED = 12
        //结果终稿审核出错
        const val RES_CENSORED = 13
        //已取消
        const val CANCELED = 30

    }
}
