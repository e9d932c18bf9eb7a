/*
 * Holds a filter's exposure, LUT name and intensity. The no-arg constructor gives 0 exposure, an
 * empty name and 0 intensity, unlike the -0.05 exposure default.
 */
package com.welnolix.perfectme.ai.aiprofile.renderstate

import app.storage2.DirectoryManager
import com.welnolix.perfectme.ai.aiprofile.AiProfileManager
import com.fasterxml.jackson.annotation.JsonIgnore

class FilterState(
    val exposure: Float = -0.05f,
    val lutName: String,
    val intensity: Float
) : RenderState() {
    // 相对路径
    var lutSubPath: String? = null

    constructor() : this(0f, "", 0f)

    @JsonIgnore
    fun getFullPath(): String {
        // Without lutSubPath, lutName is returned as is; otherwise the sub path is resolved under
        // the style folder. JsonIgnore keeps this getter out of Jackson output.
        val lutSubPath = lutSubPath ?: return lutName
        return DirectoryManager.getChildFile(AiProfileManager.getStyleDirPath(lutSubPath)).absolutePath
    }

}
