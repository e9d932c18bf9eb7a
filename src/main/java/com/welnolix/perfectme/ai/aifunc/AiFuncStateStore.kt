/*
 * Answers whether an AI function is enabled, using per-function states read from a JSON file into
 * shared state under a lock. Until runAsyncLoad's posted load has run, every function reads as
 * disabled.
 */
package com.welnolix.perfectme.ai.aifunc

import app.channel.VersionHolder
import version.AppVersion
import app.util6.ConditionParser
import app.util6.FileUtils
import com.welnolix.perfectme.bean.ai.func.AiFuncStates
import com.welnolix.perfectme.ktutil.postToMainThread
import com.fasterxml.jackson.core.type.TypeReference

object AiFuncStateStore {
    private val lock = Any()
    private var states: AiFuncStates? = null

    fun runAsyncLoad() {
        postToMainThread { loadStates() }
    }

    fun isExpressionEnabled(): Boolean = isFuncEnabled("expression")

    fun isFuncEnabled(func: String): Boolean {
        val state = synchronized(lock) {
            // The inline synchronized block allows this early return, so unloaded states or an
            // unlisted function mean disabled.
            states?.stateMap?.get(func) ?: return false
        }
        if (!ConditionParser.evaluate(state.condition)) return false
        // Enabled only when the condition evaluates true and the current channel is not forbidden.
        return !matchesChannel(state.forbiddenChannel)
    }

    // 当前渠道是否在给定的渠道列表中
    private fun matchesChannel(channels: List<String>?): Boolean {
        val list = channels ?: return false
        if (list.contains("cn") && VersionHolder.getInstance().version != AppVersion.VERSION_GP) return true
        if (list.contains("gp") && VersionHolder.getInstance().version == AppVersion.VERSION_GP) return true
        return list.contains(VersionHolder.getInstance().channelName)
    }

    private fun loadStates() {
        synchronized(lock) {
            states = FileUtils.readJsonOrFallback(
                "ai_func_state.json",
                "ai/ai_func_state.json",
                object : TypeReference<AiFuncStates>() {}
            )
        }
    }
}
