/*
 * Describes one store item by its identifier and category, with price fields that are filled in
 * later. The extension checks classify the item by comparing skuType against fixed category
 * strings, or by testing whether price is empty.
 */
package com.welnolix.perfectme.sku.bean

import android.text.TextUtils

data class SkuItem(
    val sku: String,
    val skuType: String = "normal",
    var subType: String = "subs",
    var price: String = "",
    var introductoryPrice: String = "",
    var discountRate: Float = 100f,
    var priceAmountMicros: Long = 0L,
)

fun SkuItem.isAiCard(): Boolean {
    return skuType == "aiCard"
}

fun SkuItem.isEmptyPrice(): Boolean {
    return TextUtils.isEmpty(price)
}

fun SkuItem.isYear(): Boolean {
    return skuType == "yearVip" || skuType == "yearFreeVip"
}

fun SkuItem.isMonth(): Boolean {
    return skuType == "monthVip"
}

fun SkuItem.isForever(): Boolean {
    return skuType == "foreverVip"
}
