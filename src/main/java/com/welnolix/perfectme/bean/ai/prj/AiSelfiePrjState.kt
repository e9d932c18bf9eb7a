/*
 * Integer codes stored in AiSelfiePrj.state, ordered along the job's steps.
 */
package com.welnolix.perfectme.bean.ai.prj

annotation class AiSelfiePrjState {
    companion object {
        const val INIT = 0

        const val COPIED_SRC = 1
        const val UPLOADING = 2
        const val UPLOADED = 3

        const val COMMITTED = 4
        const val WAITING = 5

        const val PROCESSING = 6
        const val PROCESSED = 7
        const val TO_DOWNLOAD = 8
        const val DOWNLOADING = 9
        const val DOWNLOADED = 10
        const val TO_BEAUTY = 11
        /**
         * The only code that isComplete accepts.
         */
        const val COMPLETED = 15
        const val CANCELED = 30
    }
}
