/*
 * A runtime-retained annotation whose companion holds the string names of the render state kinds:
 * face plump, makeup, filter, adjust, effect, beauty and retouch.
 */
package com.welnolix.perfectme.ai.aiprofile.renderstate

@Retention(AnnotationRetention.RUNTIME)
annotation class RenderStateType {

    companion object {
        const val FACE_PLUMP = "FacePlump"
        const val MAKEUP = "Makeup"
        const val FILTER = "Filter"
        const val ADJUST = "Adjust"
        const val EFFECT = "Effect"
        const val BEAUTY = "Beauty"
        const val RETOUCH = "Retouch"
    }

}
