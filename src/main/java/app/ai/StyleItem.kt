/*
 * Wraps the toon, selfie and body style beans in one item type with a title, thumbnail, type tag
 * and "new" badge flag, plus a none item for no selection. Each concrete item reads its badge flag
 * from PreferenceStore.prefs when built and writes it back whenever it is set. A key is a kind
 * prefix plus the style's id, so the three kinds keep separate flags.
 */
package app.ai

import app.util6.PreferenceStore
import com.welnolix.perfectme.bean.ai.AiBodyStyle
import com.welnolix.perfectme.bean.ai.AiSelfieStyle
import com.welnolix.perfectme.bean.ai.thumbUrl
import com.welnolix.perfectme.bean.ai.style.AiToonStyle

sealed class StyleItem(
    val title: String,
    val thumbUrl: String? = null
) {

    //类型
    abstract val type: String?

    //是否需要显示New图标
    abstract var isNew: Boolean

    class ToonStyleItem(style: AiToonStyle) : StyleItem(
        title = style.name.localize(),
        thumbUrl = style.effectThumbPath
    ) {

        val styleId = style.styleId

        /**
         * Read once at construction with default true, so an unseen style shows the badge. For
         * example, styleId 7 reads "AI_EIDT_ITEM_NEW_TOON_7".
         */
        override var isNew: Boolean = PreferenceStore.prefs
            .getBoolean(
                "AI_EIDT_ITEM_NEW_TOON_${styleId}", true
            )
            set(value) {
                field = value
                // The field changes first, so the item reflects the new value at once while
                // apply() saves it in the background. Items built later for the same id read the
                // stored value.
                PreferenceStore.prefs.edit()
                    .putBoolean(
                        "AI_EIDT_ITEM_NEW_TOON_${styleId}",
                        value
                    ).apply()
            }

        override val type: String = "ai_toon"
    }

    class SelfieStyleItem(style: AiSelfieStyle) : StyleItem(
        title = style.name.localize(),
        thumbUrl = style.thumbUrl
    ) {

        val id = style.id

        val cutoutMode = style.cutoutMode

        /**
         * Same pattern as the toon item, keyed by the selfie id under its own prefix.
         */
        override var isNew: Boolean = PreferenceStore.prefs
            .getBoolean(
                "AI_EIDT_ITEM_NEW_SELFIE_${id}", true
            )
            set(value) {
                field = value
                PreferenceStore.prefs.edit()
                    .putBoolean(
                        "AI_EIDT_ITEM_NEW_SELFIE_${id}",
                        value
                    ).apply()
            }

        override val type: String = "ai_selfie"
    }

    class BodyStyleItem(style: AiBodyStyle) : StyleItem(
        title = style.name.localize(),
        thumbUrl = style.thumbUrl
    ) {

        val paramId = style.paramId

        val maskDetector = style.maskDetector

        /**
         * Same pattern again, keyed by paramId under the body prefix.
         */
        override var isNew: Boolean = PreferenceStore.prefs
            .getBoolean(
                "AI_EIDT_ITEM_NEW_BODY_${paramId}", true
            )
            set(value) {
                field = value
                PreferenceStore.prefs.edit()
                    .putBoolean(
                        "AI_EIDT_ITEM_NEW_BODY_${paramId}",
                        value
                    ).apply()
            }

        override val type: String = "ai_body"
    }

    companion object

    /**
     * Empty title and no thumbnail.
     */
    object NoneStyleItem : StyleItem(title = "") {

        //是否需要显示New图标
        override var isNew: Boolean = false

        /**
         * A null type sets this item apart from the three concrete kinds.
         */
        override val type: String? = null

    }

}
