/*
 * Lets Android lint restrict annotated strings to the six keys below; SOURCE retention keeps the
 * annotation out of compiled classes.
 */
package com.welnolix.perfectme.bean.ai.func

import androidx.annotation.StringDef

@StringDef(
    AiFuncType.AI_BODY,
    AiFuncType.AI_CLOTHES,
    AiFuncType.AI_PORTRAIT,
    AiFuncType.AI_HAIR,
    AiFuncType.AI_TOON,
    AiFuncType.AI_SELFIE
)
@Retention(AnnotationRetention.SOURCE)
annotation class AiFuncType {
    companion object {
        const val AI_BODY = "ai_body"
        const val AI_CLOTHES = "ai_clothes"
        /**
         * Its value is "ai_profile", not "ai_portrait"; stored keys must match that value.
         */
        const val AI_PORTRAIT = "ai_profile"
        const val AI_HAIR = "ai_hair"
        const val AI_TOON = "ai_toon"
        const val AI_SELFIE = "ai_selfie"
    }
}
