/*
 * Integer lifecycle codes for AiClothesPrj.state. @IntDef lets Android lint flag other literals
 * assigned to annotated ints.
 */
package com.welnolix.perfectme.bean.ai.prj

import androidx.annotation.IntDef

@IntDef(
    AiClothesPrjState.INIT,
    AiClothesPrjState.COPIED_SRC,
    AiClothesPrjState.UPLOADING,
    AiClothesPrjState.UPLOADED,
    AiClothesPrjState.COMMITTED,
    AiClothesPrjState.WAITING,
    AiClothesPrjState.PROCESSING,
    AiClothesPrjState.PROCESSED,
    AiClothesPrjState.DOWNLOADING,
    AiClothesPrjState.DOWNLOADED,
    AiClothesPrjState.COMPLETED,
    AiClothesPrjState.CANCELED,
)
@Retention(AnnotationRetention.RUNTIME)
annotation class AiClothesPrjState {
    companion object {
        const val INIT = 0
        const val COPIED_SRC = 1
        const val UPLOADING = 2
        const val UPLOADED = 3
        const val COMMITTED = 4
        const val WAITING = 5
        const val PROCESSING = 6
        const val PROCESSED = 7
        const val DOWNLOADING = 8
        const val DOWNLOADED = 9
        /**
         * Codes 0 to 9 run in sequence, but this one and CANCELED leave gaps, so treat them as
         * labels rather than adjacent steps.
         */
        const val COMPLETED = 15
        const val CANCELED = 30
    }
}
