/*
 * Groups the month, year, lifetime and free-trial year items of one plan and derives display
 * figures from their prices.
 */
package com.welnolix.perfectme.sku.bean

import java.text.DecimalFormat
import java.text.NumberFormat

class VipSkuGroup(
    val type: Int,
    val monthSku: SkuItem,
    val yearSku: SkuItem,
    val foreverSku: SkuItem,
    val yearFreeSku: SkuItem
){

    fun debugLog(){
    }

    val monthlyPriceByYear: String get() {
        try {
            val price = yearSku.price
            // Everything before the first digit is kept as a prefix, and the rest is parsed and
            // divided by 12. For example, "$59.99" gives "$" plus "5.00". A price with no digit,
            // or with text after the number, yields "".
            price.forEachIndexed { index, c ->
                if (c.toString() in "0".."9") {
                    val substring = price.substring(index)
                    val fl = substring.toFloat()
                    val decimalFormat: NumberFormat = DecimalFormat("0.00")
                    val head = price.substring(0, index)
                    return head + decimalFormat.format(fl / 12)
                }
            }
        } catch (e: Exception) {
        }
        return ""
    }

    //这里折扣率用年薪除以12再除以月薪计算
    val yearDiscountRate: Int get() {

        val yearSkuPriceMicros = yearFreeSku.priceAmountMicros / 12f
        val oneMonthSkuPriceMicros = 1f * monthSku.priceAmountMicros

        // Worked example: 120,000,000 micros / 12 = 10,000,000, against a monthly 20,000,000,
        // gives (1 - 0.5) * 100 = 50.
        return ((1f - (yearSkuPriceMicros /  oneMonthSkuPriceMicros)) * 100).toInt()

    }

}
