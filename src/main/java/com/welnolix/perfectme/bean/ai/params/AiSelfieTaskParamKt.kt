/*
 * Converts an AiSelfieTaskParam's loose params map into the flat map submitted for a selfie job.
 * prompt and controlNetParam read typed entries, with fallbacks for missing or mistyped keys.
 * toCommitParam merges them with fixed settings and the AiSelfiePrj upload size. Every read
 * recomputes its value.
 */
@file:JvmName("AiSelfieTaskParamKt")

package com.welnolix.perfectme.bean.ai.params

import codec.Base642
import com.welnolix.perfectme.bean.ai.prj.AiSelfiePrj
import app.util7.JsonUtils.toJson
import app.util7.JsonUtils.toPrettyJson
import app.util6.Logger

val AiSelfieTaskParam.prompt: String?
    get() {
        // A missing or non-string "pt" gives a null prompt, and toCommitParam then leaves out the
        // "prompt" key; promptMode may be null.
        val pt = params["pt"] as? String ?: return null
        val promptMode = params["promptMode"] as? Int
        val prompt = TalleTorParamsInfo.buildPrompt(pt, promptMode)
        return Base642.encodeToString(prompt.toByteArray(Charsets.UTF_8), false)
    }

val AiSelfieTaskParam.controlNetParam: String
    get() {
        val cnImageMode =
            TalleTorParamsInfo.getControlNetControlMode(params["cn1_inpaint_mode"] as? Int)
        // Weights must be stored as Double: an Int or Float entry fails the safe cast, so the
        // weight falls back to 1.0.
        val cnImageWeight = params["cn1_inpaint_weight"] as? Double ?: 1.0

        val cnCanvasMode =
            TalleTorParamsInfo.getControlNetControlMode(params["cn2_depth_mode"] as? Int)
        val cnCanvasWeight = params["cn2_depth_weight"] as? Double ?: 1.0
        val cnCanvasResolution = params["cn2_depth_resolution"] as? Int ?: 512

        // Line breaks are removed before the indent is trimmed
        return """
        {
          "params": [
              {
                  "module": "inpaint_only+lama",
                  "model": "control_v11p_sd15_inpaint [ebff9138]",
                  "image": "dict_src.jpg",
                  "mask": "dict_mask.jpg",
                  "control_mode": "$cnImageMode",
                  "resize_mode": "Resize and Fill",
                  "weight": $cnImageWeight
              },
              {
                  "module": "depth_midas",
                  "model": "control_v11f1p_sd15_depth [cfd03158]",
                  "image": "dict_src.jpg",
                  "control_mode": "$cnCanvasMode",
                  "resize_mode": "Resize and Fill",
                  "weight": $cnCanvasWeight,
                  "processor_res" : $cnCanvasResolution
              }
          ],
          "version": "1"
        }
    """.replace("\n", "").trimIndent()
    }

/**
 * Fixed settings are written first, then values taken from params, and then extraArgs and the
 * ControlNet string.
 */
fun AiSelfieTaskParam.toCommitParam(task: AiSelfiePrj): Map<String, Any> {
    val map = mutableMapOf<String, Any>()
    map["mode"] = 0
    map["clipSkip"] = 2
    map["cfgScale"] = 7
    map["ef"] = 1805
    map["pattern"] = 0
    map["ratio"] = -1
    map["sampler"] = -1
    map["restoreFaces"] = 0
    map["iter"] = 20

    prompt?.let { map["prompt"] = it }
    // "np" is copied with whatever type it has, or as an empty string when it is absent.
    map["np"] = params["np"] ?: ""
    map["denoising"] = params["denoising"] as? Double ?: 0.6f
    map["inpaintingFill"] = params["inpaintingFill"] as? Int ?: 0

    // -1 marks adetailer as unused; it becomes 1 only when params holds a non-null "adetailer"
    // entry, which is copied unchanged.
    map["adetailerUse"] = -1
    val adetailer = params["adetailer"]
    if (adetailer != null) {
        map["adetailerUse"] = 1
        map["adetailer"] = adetailer
    }

    val samplerName = params["samplerName"] as? String ?: "DPM++ 2M Karras"
    // canvas_resolution takes width and then height from the task's uploadInfo, so the task must
    // carry its upload size before commit.
    map["extraArgs"] = mapOf(
        "version" to 1,
        "sampler_name" to samplerName,
        "canvas_resolution" to intArrayOf(task.uploadInfo.width, task.uploadInfo.height)
    ).toPrettyJson().trimIndent()

    map["controlNetParams"] = controlNetParam

    Logger.logInfo("AiSelfieParams", "commitParam-${id}: ${map.toJson()}")
    return map
}
