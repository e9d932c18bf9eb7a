/*
 * Loads the eye light list from a JSON config, caches it, and serves lookups by id, a fixed
 * default color list and asset paths. loadLightList is the single entry to the data: it reads the
 * file on first use, stores the list in lightCache, and findLightById scans that cached list. If
 * the read yields null, the cache stays null and the next call reads the file again. The path
 * helpers only build strings under the eyes folder and do not touch the cache.
 */
package com.welnolix.perfectme.manager

import android.graphics.Color
import com.welnolix.perfectme.bean.eyes.EyesColorBean
import com.welnolix.perfectme.bean.eyes.EyesLightBean
import com.welnolix.perfectme.bean.makeup.MakeupEffectItem
import com.fasterxml.jackson.core.type.TypeReference
import app.util6.AssetLoader
import app.util6.FileUtils

object EyesLightManager {
    /**
     * Holds the parsed list shared by every lookup; null means not yet loaded, or the last read
     * returned null.
     */
    private var lightCache: List<EyesLightBean>? = null

    // 查找指定 ID 的灯光项，找不到返回 null
    @JvmStatic
    fun findLightById(id: String?): EyesLightBean? {
        // Linear scan over the cached list; the first entry with an equal id wins, and a null id
        // matches an entry whose id is also null.
        val lights = loadLightList()
        if (lights != null) {
            for (light in lights) {
                if (light.id == id) {
                    return light
                }
            }
        }
        return null
    }

    // 返回默认的眼睛颜色列表
    @JvmStatic
    fun defaultEyesColors(): MutableList<EyesColorBean?> {
        // The list is two color-less entries ("NONE" and "PALETTE") followed by thirteen "APP"
        // entries, fifteen in all, built fresh on each call so callers may modify it.
        val defaults = mutableListOf<EyesColorBean?>()
        defaults.add(EyesColorBean("NONE"))
        defaults.add(EyesColorBean("PALETTE"))
        defaults.add(EyesColorBean("APP", -8792079))
        defaults.add(EyesColorBean("APP", -4993826))
        defaults.add(EyesColorBean("APP", -4003147))
        defaults.add(EyesColorBean("APP", -7420255))
        defaults.add(EyesColorBean("APP", -3494507))
        defaults.add(EyesColorBean("APP", -593504))
        defaults.add(EyesColorBean("APP", -1529361))
        defaults.add(EyesColorBean("APP", -4751678))
        defaults.add(EyesColorBean("APP", -2269344))
        defaults.add(EyesColorBean("APP", -541037))
        defaults.add(EyesColorBean("APP", -1))
        defaults.add(EyesColorBean("APP", -5131855))
        defaults.add(EyesColorBean("APP", Color.BLACK))
        return defaults
    }

    // 加载灯光列表，使用缓存避免重复读取
    @JvmStatic
    fun loadLightList(): List<EyesLightBean>? {
        if (this.lightCache == null) {
            // The anonymous TypeReference keeps the generic element type, so Jackson builds
            // EyesLightBean items rather than plain maps.
            this.lightCache = FileUtils.readJson<MutableList<EyesLightBean>?>(
                lightConfigPath(),
                object : TypeReference<MutableList<EyesLightBean>?>() {
                })
        }
        return this.lightCache
    }

    // 灯光配置文件路径
    private fun lightConfigPath(): String {
        return "eyes/config/light.json"
    }

    // 特效图片路径
    @JvmStatic
    fun imagePath(item: MakeupEffectItem): String {
        return "eyes/res/" + item.image
    }

    // 特效第二图片路径
    @JvmStatic
    fun image2Path(item: MakeupEffectItem): String {
        return "eyes/res/" + item.image2
    }

    // 灯光缩略图路径
    @JvmStatic
    fun lightThumbPath(lightItem: EyesLightBean): String {
        // Unlike imagePath, which returns a raw relative path, the thumbnail is named by the light
        // id plus ".webp" and then converted by AssetLoader into an asset URI.
        return AssetLoader.getInstance().assetUri("eyes/thumb/" + lightItem.id + ".webp")
    }
}
