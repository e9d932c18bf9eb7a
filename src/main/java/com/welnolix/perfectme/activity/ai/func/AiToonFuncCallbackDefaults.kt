/*
 * Provides a static checkParam, callable from Java, that takes an AiToonFuncCallback and a
 * parameter string.
 */
package com.welnolix.perfectme.activity.ai.func

abstract class AiToonFuncCallbackDefaults {
    companion object {
        @JvmStatic
        fun checkParam(self: AiToonFuncCallback, param: String) {
        }
    }
}
