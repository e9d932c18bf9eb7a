/*
 * Merges SubmitParam parameter sets and flattens one into the request map. mergeInto is the base
 * step: it copies every map of the other param over this one's. mergeParams and mergePrompts run
 * it on a copy, and mergePrompts then joins differing prompts. mergeWithDefaults layers the caller
 * over a copy of the defaults, and toRequestMap turns the result into key/value pairs for the
 * request.
 */
package ai.request

import com.welnolix.perfectme.ai.submit.ControlNetParam
import com.welnolix.perfectme.ai.submit.SubmitParam
import com.welnolix.perfectme.data.ProManager
import com.welnolix.perfectme.helper.AiStateChecker
import app.config.TraceConfig
import app.util7.JsonUtils.toJson
import codec.Base642
import java.util.Locale

fun SubmitParam.mergeParams(otherParam: SubmitParam): SubmitParam {
    val newParam = this.copy()
    newParam.mergeInto(otherParam)
    return newParam
}

/**
 * Prompts are joined only when both sides have one and they differ: "a" and "b" give "a,b". If
 * only one side has a prompt, the result of mergeInto stands: the other's value wins, or this
 * one's is kept.
 */
fun SubmitParam.mergePrompts(otherParam: SubmitParam): SubmitParam {
    val newParam = this.mergeParams(otherParam)
    if (otherParam.getPrompt() != null && getPrompt() != null) {
        if (getPrompt() != otherParam.getPrompt()) {
            newParam.params["prompt"] =
                "${getPrompt()},${otherParam.getPrompt()}"
        }
    }
    if (otherParam.getNegativePrompt() != null && getNegativePrompt() != null) {
        if (otherParam.getNegativePrompt() != getNegativePrompt()) {
            newParam.params["np"] =
                "${getNegativePrompt()},${otherParam.getNegativePrompt()}"
        }
    }
    return newParam
}

/**
 * A control net slot that is empty on this param takes no preset. A filled slot starts from the
 * preset, and mergeInto(this) then lets this param's own keys override the preset's.
 */
fun SubmitParam.mergeWithDefaults(defParam: SubmitParam): SubmitParam {
    val disableControlNet1 = controlNetParams1.isEmpty()
    val disableControlNet2 = controlNetParams2.isEmpty()
    return defParam.copy().apply {
        if (!disableControlNet1) {
            controlNetParams1.putAll(AiRequestPresets.instance.inpaintLamaParams)
        }
        if (!disableControlNet2) {
            controlNetParams2.putAll(AiRequestPresets.instance.depthParams)
        }
    }.also { it.mergeInto(this) }
}

/**
 * Params are written first, so the fixed keys below replace any params entries of the same name.
 */
fun SubmitParam.toRequestMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
    putAll(params)
    put("uid", AiStateChecker.getStoredUserId())
    put("pf", TraceConfig.maxRetries)
    put("vt", if (ProManager.isPro()) 1 else 0)
    put("consumeCount", 1)
    put("seed", AiRequestPresets.instance.lastTaskId)
    (params["prompt"] as? String)?.let {
        put(
            "prompt",
            Base642.encodeToString(it.toByteArray(), false)
        )
    }
    put("locale", currentLocale())

    // The String "original" maps to 1 and any other String maps to 0. A non-String value stays as
    // copied from params.
    params["inpaintingFill"]?.let {
        if (it is String) {
            put("inpaintingFill", if (it == "original") 1 else 0)
        }
    }
    // extra params
    extraArgs.getCanvasResolution()?.let {
        if (it.isNotEmpty()) {
            put("ratio", -1)
        }
    }
    extraArgs.getSamplerName()?.let {
        if (it.isNotEmpty()) {
            put("sampler", -1)
        }
    }
    put("extraArgs", extraArgs.toJson())
    // control net params
    mutableListOf<Map<String, Any>>().apply {
        if (controlNetParams1.isNotEmpty()) {
            add(controlNetParams1)
        }
        if (controlNetParams2.isNotEmpty()) {
            add(controlNetParams2)
        }
        if (isNotEmpty()) {
            put(
                "controlNetParams",
                ControlNetParam(this).toJson()
            )
        }
    }
}

/**
 * Example: "zh-CN" and "zh-Hans-CN" give "zh_CN", and "en-GB" gives "en_US". Any other tag, such
 * as "zh-TW" or "fr-FR", is returned as is.
 */
private fun currentLocale(): String {
    val languageTag = Locale.getDefault().toLanguageTag()
    if (isChineseLocale(languageTag)) {
        return "zh_CN"
    }
    if (languageTag.startsWith("ja")) {
        return "ja_JP"
    }
    if (languageTag.startsWith("en")) {
        return "en_US"
    }
    return languageTag
}

private fun isChineseLocale(languageTag: String?): Boolean {
    if (null == languageTag) return false
    val tag = languageTag.lowercase(Locale.ROOT)
    return "zh-hans-cn".equals(tag, ignoreCase = true) ||
            "zh-cn".equals(tag, ignoreCase = true)
}

/**
 * On a key clash the other param's entry wins. Keys only present here are kept, and nothing is
 * removed.
 */
fun SubmitParam.mergeInto(otherParam: SubmitParam) {
    // prompt redefine
    params.putAll(otherParam.params)
    controlNetParams1.putAll(otherParam.controlNetParams1)
    controlNetParams2.putAll(otherParam.controlNetParams2)
    extraArgs.putAll(otherParam.extraArgs)
}
