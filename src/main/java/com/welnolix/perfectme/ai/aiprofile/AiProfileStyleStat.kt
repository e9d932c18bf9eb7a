/*
 * Sends style-click events under the "save_page" tag through EventTracker with the prefix
 * "AI写真_点击风格", passing the project's style, its skin and the given content.
 */
package com.welnolix.perfectme.ai.aiprofile

import app.util6.EventTracker
import com.welnolix.perfectme.bean.ai.prj.AiProfilePrj

/*** AI写真_点击风格 事件*/
object AiProfileStyleStat : EventTracker() {
    override val prefix: String = "AI写真_点击风格"

    override val tag: String = "save_page"

    fun saveProject(aiProfilePrj: AiProfilePrj, content: String) {
        track(aiProfilePrj.style, aiProfilePrj.skin, content)
    }
}
