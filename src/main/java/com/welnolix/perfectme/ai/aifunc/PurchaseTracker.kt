/*
 * Stores the page a purchase started from and logs purchase events under "save_page" only while
 * that page is set; a null or empty page clears it.
 */
package com.welnolix.perfectme.ai.aifunc

import analytics.events.EventLogger

/**
 * savedPage 来源及付费埋点。
 */
object PurchaseTracker {

    var savedPage: String? = null
        private set

    fun updateSavedPage(value: String?) {
        savedPage = if (value.isNullOrEmpty()) null else value
    }

    fun trackPurchase(suffix: String) {
        val src = savedPage ?: return
        // An empty suffix adds nothing: "home" with "vip" gives "home_vip_购买", with "" gives
        // "home_购买".
        val prefix = if (suffix.isNotEmpty()) "_$suffix" else suffix
        EventLogger.logEventPair("save_page", "${src}${prefix}_购买")
    }

    fun trackPurchaseSuccess(suffix: String) {
        val src = savedPage ?: return
        val prefix = if (suffix.isNotEmpty()) "_$suffix" else suffix
        EventLogger.logEventPair("save_page", "${src}${prefix}_购买_成功")
    }
}
