/*
 * Purchase time, token, signature and SKU passed from the front end.
 */
package com.prilaren.serviceapi.bean.response

data class GPPurchaseFrontendInfo (
    val purchaseTime: Long = 0,
    val purchaseToken: String = "",
    val signature: String = "",
    val sku: String = ""
)
