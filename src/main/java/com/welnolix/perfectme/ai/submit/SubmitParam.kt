/*
 * Gathers the mutable settings for one submit request: general params, two ControlNet param maps
 * and ExtraArgs.
 */
package com.welnolix.perfectme.ai.submit

import ai.request.ExtraArgs

data class SubmitParam(
    val params: MutableMap<String, Any?> = mutableMapOf(),
    var controlNetParams1: MutableMap<String, Any> = mutableMapOf(),
    var controlNetParams2: MutableMap<String, Any> = mutableMapOf(),
    var extraArgs: ExtraArgs = ExtraArgs()
) {
    /**
     * Each map is copied into a new one with the same values, so editing the copy's maps leaves
     * this instance's maps untouched.
     */
    fun copy(): SubmitParam = SubmitParam(
        params = params.toMutableMap(),
        controlNetParams1 = controlNetParams1.toMutableMap(),
        controlNetParams2 = controlNetParams2.toMutableMap(),
        extraArgs = extraArgs.copy(),
    )
}
