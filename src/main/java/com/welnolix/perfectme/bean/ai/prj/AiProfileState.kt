/*
 * Integer lifecycle codes for an AI profile project, readable through reflection at runtime.
 */
package com.welnolix.perfectme.bean.ai.prj

@Retention(AnnotationRetention.RUNTIME)
annotation class AiProfileState {

    companion object {

        const val INIT = 0

        const val COPIED_SRC = 1
        const val UPLOADING = 2
        const val UPLOADED = 3
        /**
         * PROCESSING is 5 and WAITING 4, so numeric order differs from listing order.
         */
        const val PROCESSING = 5
        const val WAITING = 4
        const val PROCESSED = 6
        const val DOWNLOADING = 7
        const val DOWNLOADED = 8
        const val BEAUTYFYING = 9

        const val COMPLETED = 10

        const val CANCELED = 30
    }

}
