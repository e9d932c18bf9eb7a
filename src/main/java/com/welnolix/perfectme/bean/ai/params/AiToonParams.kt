/*
 * Turns one style name plus a loose parameter map into request maps for three kinds of generation
 * call. toMap builds the toon request: it copies the user parameters except the keys in
 * TalleTorParamsInfo.toonFilterKeys, fills defaults only where a key is absent, then lets three
 * private helpers add the adetailer JSON, the remapped mode and the encoded prompt. toBodyParams
 * and toClothesParams copy every parameter, encode only "prompt", and add their own defaults.
 * toClothesParams also forces a fixed negative prompt and one ControlNet unit. Each call builds a
 * new map and leaves style and params as they were.
 */
package com.welnolix.perfectme.bean.ai.params

import codec.Base642
import com.welnolix.perfectme.ai.submit.ControlNetParam
import com.alibaba.fastjson.JSON
import com.fasterxml.jackson.annotation.JsonIgnore
import app.util7.JsonUtils.toJson
import app.util6.RegionChecker

/**
 * params holds values of mixed types and the helpers cast some of them, so mode and img2textMode
 * must be present as Int whenever toMap is called.
 */
data class AiToonParams(
    var style: String = "",
    var params: Map<String, Any> = mapOf(),
) {

    @JsonIgnore
    fun toMap(): Map<String, Any> {
        val map = mutableMapOf<String, Any>()
        // style goes in first, so a "style" entry in params, which is not filtered, overwrites it.
        map["style"] = style
        params.forEach { (k, v) ->
            if (!TalleTorParamsInfo.toonFilterKeys.contains(k)) {
                map[k] = v
            }
        }
        // ratio is set after the copy, so it is always -1 whatever params holds.
        map["ratio"] = -1
        // enhanceMode is filtered out of the copy and only read here: 1 adds ef 22, while any
        // other value or a missing key adds nothing; a non-Int value fails the cast.
        val enhanceMode = params["enhanceMode"] as Int?
        if ((enhanceMode != null) && (enhanceMode == 1)) {
            map["ef"] = 22
        }
        // Each default below applies only when the key is absent, so copied values win; for
        // example cfgScale 5 stays 5, and a missing cfgScale becomes 7.
        if (!map.containsKey("cfgScale")) {
            map["cfgScale"] = 7
        }
        if (!map.containsKey("controlMode")) {
            map["controlMode"] = -1
        }
        if (!map.containsKey("controlWeight")) {
            map["controlWeight"] = 1
        }
        if (!map.containsKey("nbt")) {
            map["nbt"] = 0.4
        }
        if (!map.containsKey("sampler")) {
            map["sampler"] = 0
        }
        if (!map.containsKey("clipSkip")) {
            map["clipSkip"] = 1
        }
        if (!map.containsKey("tileMode")) {
            map["tileMode"] = "Balanced"
        }
        // The helpers run last and write mode and prompt unconditionally, replacing a prompt
        // copied from params.
        addToonAdetailer(map)
        addToonMode(map)
        addToonPrompt(map)
        return map
    }

    @JsonIgnore
    private fun addToonAdetailer(map: MutableMap<String, Any>) {
        // The raw adetailer value is filtered from the copy and is sent only as a fastjson string,
        // and only when adetailerUse equals 1; adetailerUse itself is copied as is.
        if (params["adetailerUse"] == 1) {
            map["adetailer"] = JSON.toJSON(params["adetailer"]).toString()
        }
    }

    // Remaps the selected mode to the value sent in the request; unknown modes pass through unchanged.
    @JsonIgnore
    private fun addToonMode(map: MutableMap<String, Any>) {
        // The cast requires mode to be present as an Int. For example, CG (2) becomes 3 and
        // PHOTO_REALISM (3) becomes 4.
        map["mode"] = when (val mode = params["mode"] as Int) {
            TalleTorParamsInfo.MODE_STABLE_DIFFUSION -> {
                0
            }
            TalleTorParamsInfo.MODE_NOVEL_AI -> {
                1
            }
            TalleTorParamsInfo.PHOTO_REALISM -> {
                4
            }
            TalleTorParamsInfo.CG -> {
                3
            }
            else -> {
                mode
            }
        }
    }

    @JsonIgnore
    private fun addToonPrompt(map: MutableMap<String, Any>) {
        val text = params["text"]?.toString() ?: ""
        // img2textMode must be present as an Int for this cast, although buildPrompt itself would
        // accept null.
        val img2textMode = params["img2textMode"] as Int
        val prompt = TalleTorParamsInfo.buildPrompt(text, img2textMode)
        // A missing loraPrompt is treated as empty, so nothing gets appended. A missing text above
        // is treated as empty too.
        val lora = params["loraPrompt"]?.toString() ?: ""
        // Example: text "cat", img2textMode 2 and loraPrompt "l1" give "cat,%pic2text_prompt%,l1"
        // before encoding.
        val promptStr = if (lora.isNotEmpty()) { "$prompt,$lora" } else { prompt }
        // The prompt goes into the request as its UTF-8 bytes encoded with Base642, not as plain
        // text.
        map["prompt"] = Base642.encodeToString(promptStr.toByteArray(Charsets.UTF_8), false)
    }

    @JsonIgnore
    fun toBodyParams(): Map<String, Any> {
        // The local map shadows the property, hence this.params for the source; unlike toMap,
        // nothing is filtered and only prompt is transformed.
        val params = mutableMapOf<String, Any>()
        this.params.forEach { e ->
            if (e.key == "prompt") {
                params["prompt"] = Base642.encodeToString(e.value.toString().toByteArray(Charsets.UTF_8), false)
            } else {
                params[e.key] = e.value
            }
        }
        // Defaults fill only missing keys, so values passed in params always take precedence.
        if (!params.containsKey("pattern")) {
            params["pattern"] = 201
        }
        if (!params.containsKey("ef")) {
            params["ef"] = 2
        }
        if (!params.containsKey("mode")) {
            params["mode"] = 2
        }
        if (!params.containsKey("local")) {
            // The region code is read at call time, so each call can pick up a different region.
            params["local"] = RegionChecker.getRegionCode()
        }
        if (!params.containsKey("smpler")) {
            params["smpler"] = 0
        }
        if (!params.containsKey("inpaintingFill")) {
            params["inpaintingFill"] = 0
        }
        if (!params.containsKey("cfgScale")) {
            params["cfgScale"] = 7
        }
        return params
    }

    @JsonIgnore
    fun toClothesParams(): Map<String, Any> {
        val params = mutableMapOf<String, Any>()
        this.params.forEach { e ->
            if (e.key == "prompt") {
                params["prompt"] = Base642.encodeToString(e.value.toString().toByteArray(Charsets.UTF_8), false)
            } else {
                params[e.key] = e.value
            }
        }
        // np is assigned after the copy, so any np in params is always replaced by this fixed
        // list.
        params["np"] =
            "nsfw,bad NSFW, nude, naked, porn, picture frame, cropped, out of frame, (worst quality, low quality:1.4), deformed iris, deformed pupils, (deformed, distorted, disfigured:1.3), poorly drawn, bad anatomy, wrong anatomy, extra limb, missing limb, floating limbs, cloned face, (mutated hands and fingers:1.4), disconnected limbs, extra legs, fused fingers, too many fingers, long neck, mutation, mutated, ugly, disgusting, amputation, blurry, jpeg artifacts, (watermark, watermarked, text, Signature:1.3), sketch,"
        // These defaults mirror toBodyParams, except that clipSkip 2 is added and pattern defaults
        // to 2 instead of 201.
        if (!params.containsKey("clipSkip")) {
            params["clipSkip"] = 2
        }
        if (!params.containsKey("pattern")) {
            params["pattern"] = 2
        }
        if (!params.containsKey("ef")) {
            params["ef"] = 2
        }
        if (!params.containsKey("mode")) {
            params["mode"] = 2
        }
        if (!params.containsKey("local")) {
            params["local"] = RegionChecker.getRegionCode()
        }
        if (!params.containsKey("smpler")) {
            params["smpler"] = 0
        }
        if (!params.containsKey("inpaintingFill")) {
            params["inpaintingFill"] = 0
        }
        if (!params.containsKey("cfgScale")) {
            params["cfgScale"] = 7
        }

        // A single ControlNet unit with fixed image name, model, weight 0.5, Balanced control
        // mode, module and resize mode is serialized to a JSON string.
        val controlNetStr = (
            ControlNetParam(
                mutableListOf(
                    mutableMapOf<String, Any>().apply {
                        set("image", "dict_image.jpg")
                        set("model", "control_v11f1p_sd15_depth [cfd03158]")
                        set("weight", 0.5)
                        set(
                            "control_mode",
                            "Balanced"
                        )
                        set("module", "depth_midas")
                        set(
                            "resize_mode",
                            "Resize and Fill"
                        )
                    }
                )
            )
        ).toJson()
        // Assigned unconditionally, so a controlNetParams entry from params is overwritten.
        params["controlNetParams"] = controlNetStr
        return params
    }
}
