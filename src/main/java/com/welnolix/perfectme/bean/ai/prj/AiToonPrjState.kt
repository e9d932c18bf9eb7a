package com.welnolix.perfectme.bean.ai.prj

annotation class AiToonPrjState {
    companion object {
        const val INIT = 0//初始创建

        const val COPIED_SRC = 1//拷贝原始照片完成

        const val UPLOADING = 2//上传原照片中

        const val UPLOADED = 3//上传原图完成

        const val COMMITTED = 4//提交任务完成

        const val WAITING = 5//服务端排队中

        const val PROCESSING = 6//服务端处理中

        const val PROCESSED = 7//服务端处理完成

        const val DOWNLOADING = 8//下载图片中

        const val DOWNLOADED = 9//下载图片完成

        /**
         * Values jump from 9 to 15 and 30, so states cannot be ordered by assuming consecutive
         * numbers.
         */
        const val COMPLETED = 15//完成

        const val CANCELED = 30//取消
    }
}
