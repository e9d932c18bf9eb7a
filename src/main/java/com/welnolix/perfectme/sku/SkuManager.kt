/*
 * Keeps an in-memory table of product ids and answers tier and billing questions about them. init
 * seeds the table from SkuCatalog and then, on the main thread, merges a JSON cache file over it,
 * so cached entries replace catalog entries that have the same id. saveCache writes the whole
 * table back. The is*Vip checks and the list getters all read each item's skuType or subType.
 */
package com.welnolix.perfectme.sku

import app.storage2.AppDirs
import com.welnolix.perfectme.manager.ManagerAccessor
import com.welnolix.perfectme.ktutil.postToMainThread
import com.welnolix.perfectme.sku.bean.SkuItem
import com.welnolix.perfectme.sku.bean.VipSkuGroup
import com.fasterxml.jackson.core.type.TypeReference
import app.util6.FileUtils
import app.util7.JsonUtils.readJsonFile
import app.util7.JsonUtils.writeJsonFile
import java.io.File
import java.util.concurrent.ConcurrentHashMap

object SkuManager {

    private val skuCache = ConcurrentHashMap<String, SkuItem>()
    private val cacheLock = Any()

    @JvmStatic
    fun init() {
        skuCache.putAll(SkuCatalog.buildCatalog())
        val file = getCacheFile()
        if (file.exists()) {
            postToMainThread {
                readCacheFile(file)
            }
        }
    }

    private fun readCacheFile(file: File) {
        try {
            // Reads through getCacheFile() again; it names the same file that init passed in.
            val prdInfoJson = getCacheFile().readJsonFile(
                object : TypeReference<Map<String, SkuItem>>() {})
            synchronized(cacheLock) {
                skuCache.putAll(prdInfoJson)
            }
        } catch (e: Exception) {
            // Any read or parse failure deletes the file, so a corrupt cache is dropped and the
            // catalog entries stay in effect.
            FileUtils.deleteFile(file)
        }
    }

    @JvmStatic
    fun saveCache() {
        val file = getCacheFile()
        FileUtils.createFile(file)
        // The lock keeps a cache merge and a write from overlapping; lookups read the concurrent
        // map without it.
        synchronized(cacheLock) {
            file.writeJsonFile(skuCache)
        }
    }

    private fun getCacheFile(): File {
        return AppDirs.getFileIn("sku_info_v2.json")
    }

    @JvmStatic
    fun getAiProfileItem(): SkuItem {
        return getSkuItem("com.welnolix.perfectme.aiprofile")
    }

    @JvmStatic
    fun isForeverVip(sku: String) = getSkuItem(sku).skuType == "foreverVip"

    @JvmStatic
    fun isYearVip(sku: String) = getSkuItem(sku).skuType == "yearVip"

    @JvmStatic
    fun isMonthVip(sku: String) = getSkuItem(sku).skuType == "monthVip"

    @JvmStatic
    fun isYearFreeVip(sku: String) = getSkuItem(sku).skuType == "yearFreeVip"

    @JvmStatic
    fun isYearlyVip(sku: String) = isYearVip(sku) || isYearFreeVip(sku)

    /**
     * An aiCard item matches none of the four tiers, so it is not VIP here.
     */
    @JvmStatic
    fun isVip(sku: String) = isForeverVip(sku) || isMonthVip(sku) || isYearlyVip(sku)

    /**
     * Unknown ids get a fresh SkuItem built from the id alone, and it is not added to the cache.
     */
    @JvmStatic
    fun getSkuItem(skuId: String): SkuItem = skuCache[skuId] ?: SkuItem(skuId)

    @JvmStatic
    fun getSubsSkus(): List<String> = skuCache.values
        .filter { it.subType == "subs" }.map { it.sku }

    @JvmStatic
    fun getInAppSkus(): List<String> = skuCache.values
        .filter { it.subType == "inapp" }.map { it.sku }

    @JvmStatic
    fun getMonthVipSkus(): List<String> = skuCache.values
        .filter { isMonthVip(it.sku) }.map { it.sku }

    @JvmStatic
    fun getYearlyVipSkus(): List<String> = skuCache.values
        .filter { isYearlyVip(it.sku) }.map { it.sku }

    @JvmStatic
    fun getForeverVipSkus(): List<String> = skuCache.values
        .filter { isForeverVip(it.sku) }.map { it.sku }

    @JvmStatic
    fun getCurrentVipGroup(): VipSkuGroup = VipSkuProvider.INSTANCE.getGroup(ManagerAccessor.getInstance().getPriceTestTypeForApp())
}
