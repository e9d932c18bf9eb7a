/*
 * Holds the shared constants and prompt helpers used to build AI toon requests. It defines the
 * mode numbers that AiToonParams remaps and the keys its toMap leaves out of the copied
 * parameters. Its two functions place an image-to-text placeholder into the prompt and turn a
 * ControlNet mode number into its label.
 */
package com.welnolix.perfectme.bean.ai.params

class TalleTorParamsInfo {
    companion object {
        /**
         * Placeholder marking where image-to-text output belongs; buildPrompt puts it before,
         * after, or in place of the user text.
         */
        private const val kLUEACDreamArtImage2TextModeSymbol = "%pic2text_prompt%"

        private const val Image2TextModeNone = 0
        private const val Image2TextModeBefore = 1
        private const val Image2TextModeAfter = 2

        private const val CONTROL_NET_PARAM_CONTROL_MODE_BALANCED = "Balanced"
        private const val CONTROL_NET_PARAM_CONTROL_MODE_CONTROL_NET = "ControlNet is more important"
        private const val CONTROL_NET_PARAM_CONTROL_MODE_PROMPT = "My prompt is more important"

        /**
         * These are the selectable mode values; the request values differ, since AiToonParams maps
         * 2 to 3 and 3 to 4.
         */
        const val MODE_STABLE_DIFFUSION = 0
        const val MODE_NOVEL_AI = 1
        const val PHOTO_REALISM = 3
        const val CG = 2

        /**
         * Keys that toMap consumes itself or drops, so they are never copied verbatim into the
         * toon request.
         */
        val toonFilterKeys = setOf("text", "loraPrompt", "adetailer", "mode", "img2textMode", "enhanceMode")

        @JvmStatic
        fun buildPrompt(prompt: String, img2textMode: Int?): String {
            // An empty prompt with mode null or any value but 0 yields only the placeholder; an
            // empty prompt with mode 0 falls through and returns an empty string.
            if (prompt.isEmpty() && (img2textMode == null || img2textMode != Image2TextModeNone)) {
                return kLUEACDreamArtImage2TextModeSymbol
            } else {
                return StringBuilder().apply {
                    // Example: "cat" with mode 1 gives "%pic2text_prompt%,cat", with mode 2
                    // "cat,%pic2text_prompt%", and with 0 or null just "cat".
                    if ((img2textMode != null) && (img2textMode == Image2TextModeBefore)) {
                        append(kLUEACDreamArtImage2TextModeSymbol).append(",")
                    }
                    append(prompt)
                    if ((img2textMode != null) && (img2textMode == Image2TextModeAfter)) {
                        append(",").append(kLUEACDreamArtImage2TextModeSymbol)
                    }
                }.toString()
            }
        }

        @JvmStatic
        fun getControlNetControlMode(mode: Int?): String {
            // 1 and 2 pick the two weighted labels; 0, null and any other number fall back to
            // Balanced.
            return when (mode) {
                1 -> {
                    CONTROL_NET_PARAM_CONTROL_MODE_CONTROL_NET
                }
                2 -> {
                    CONTROL_NET_PARAM_CONTROL_MODE_PROMPT
                }
                else -> {
                    CONTROL_NET_PARAM_CONTROL_MODE_BALANCED
                }
            }
        }
    }
}
