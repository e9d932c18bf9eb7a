/*
 * Declares the integer states of an AI body project as a runtime-retained annotation, whose
 * constants mostly step up by one from INIT = 0.
 */
package com.welnolix.perfectme.bean.ai.prj

@Retention(AnnotationRetention.RUNTIME)
annotation class AiBodyPrjState {
    companion object {
        const val INIT = 0
        const val COPIED_SRC = INIT + 1
        const val UPLOADING = COPIED_SRC + 1
        const val UPLOADED = UPLOADING + 1
        const val COMMITTED = UPLOADED + 1
        const val WAITING = COMMITTED + 1
        const val PROCESSING = WAITING + 1
        const val PROCESSED = PROCESSING + 1
        const val DOWNLOADING = PROCESSED + 1
        const val DOWNLOADED = DOWNLOADING + 1
        /**
         * Jumps ahead: DOWNLOADED is 9, so COMPLETED is 15 and CANCELED is 30.
         */
        const val COMPLETED = DOWNLOADED + 6
        const val CANCELED = COMPLETED + 15
    }
}
