/*
 * Builds the table of every known store product id for the app, keyed by id. Each entry pairs an
 * id with a tier name (monthVip, yearVip, yearFreeVip, foreverVip or aiCard) and a billing kind,
 * "subs" for subscriptions or "inapp" for one-time purchases. SkuManager seeds its cache from this
 * map and answers its tier and billing queries from those two strings. Many ids share the same
 * tier, so tier checks must go through the stored tier rather than the text of the id.
 */
package com.welnolix.perfectme.sku

import com.welnolix.perfectme.sku.bean.SkuItem

object SkuCatalog {

    fun buildCatalog(): Map<String, SkuItem> {
        // A LinkedHashMap keeps ids in insertion order, so lists built from its values come out in
        // the order written here; each call returns a new map.
        val result = linkedMapOf<String, SkuItem>()

        // Keyed by the item's own sku, so adding an id twice would replace the first entry while
        // keeping its original position in the order.
        fun putItem(item: SkuItem) {
            result[item.sku] = item
        }

        putItem(SkuItem("com.welnolix.perfectme.monthly", "monthVip", "subs"))
        putItem(SkuItem("com.welnolix.perfectme.yearly", "yearVip", "subs"))
        putItem(SkuItem("com.welnolix.perfectme.yearly20200331", "yearFreeVip", "subs"))
        putItem(SkuItem("com.welnolix.perfectme.vippack", "foreverVip", "inapp"))

        putItem(SkuItem("com.welnolix.perfectme.monthlyproa", "monthVip", "subs"))
        putItem(SkuItem("com.welnolix.perfectme.yearlypro", "yearVip", "subs"))
        putItem(SkuItem("com.welnolix.perfectme.yearlyprowith3daysa", "yearFreeVip", "subs"))
        putItem(SkuItem("com.welnolix.perfectme.onetimepurchasea", "foreverVip", "inapp"))

        putItem(SkuItem("com.welnolix.perfectme.monthlyprob", "monthVip", "subs"))
        putItem(SkuItem("com.welnolix.perfectme.yearlyprob", "yearVip", "subs"))
        putItem(SkuItem("com.welnolix.perfectme.yearlyprowith3daysb", "yearFreeVip", "subs"))
        putItem(SkuItem("com.welnolix.perfectme.onetimepurchaseb", "foreverVip", "inapp"))

        putItem(SkuItem("com.welnolix.perfectme.groupcmonthlyvip", "monthVip", "subs"))
        putItem(SkuItem("com.welnolix.perfectme.groupcyearlyvip", "yearVip", "subs"))
        putItem(SkuItem("com.welnolix.perfectme.yearlyvipplanw3d", "yearFreeVip", "subs"))
        putItem(SkuItem("com.welnolix.perfectme.groupconetimepurchase", "foreverVip", "inapp"))
        putItem(SkuItem("com.welnolix.perfectme.monthlywith3day", "monthVip", "subs"))
        putItem(SkuItem("com.welnolix.perfectme.monthprowith3day", "monthVip", "subs"))
        putItem(SkuItem("com.welnolix.perfectme.monthly20221221", "monthVip", "subs"))
        putItem(SkuItem("com.welnolix.perfectme.world3yearlydiscount", "yearVip", "subs"))
        putItem(SkuItem("com.welnolix.perfectme.lifetimepurchasediscount", "foreverVip", "inapp"))
        putItem(SkuItem("com.welnolix.perfectme.thanksgiving2022", "yearVip", "subs"))

        putItem(SkuItem("com.welnolix.perfectme.firstmonth30off", "monthVip", "subs"))
        putItem(SkuItem("com.welnolix.perfectme.firstmonth50off", "monthVip", "subs"))
        putItem(SkuItem("com.welnolix.perfectme.firstmonth67off", "monthVip", "subs"))

        // Entries with the aiCard tier are one-time purchases that SkuManager's isVip does not
        // count as any VIP tier.
        putItem(SkuItem("com.welnolix.perfectme.aiprofile", "aiCard", "inapp"))

        putItem(SkuItem("com.welnolix.perfectme.monthlyvip", "monthVip", "subs"))
        putItem(SkuItem("com.welnolix.perfectme.monthvip", "monthVip", "subs"))
        putItem(SkuItem("com.welnolix.perfectme.yearlywith3days", "yearFreeVip", "subs"))
        putItem(SkuItem("com.welnolix.perfectme.yearly20off", "yearFreeVip", "subs"))
        putItem(SkuItem("com.welnolix.perfectme.vipforever", "foreverVip", "inapp"))
        putItem(SkuItem("com.welnolix.perfectme.viplifetime", "foreverVip", "inapp"))
        putItem(SkuItem("com.welnolix.perfectme.yearlyvip", "yearVip", "subs"))
        putItem(SkuItem("com.welnolix.perfectme.yearvip", "yearVip", "subs"))
        putItem(SkuItem("com.welnolix.perfectme.10aicards", "aiCard", "inapp"))
        putItem(SkuItem("com.welnolix.perfectme.40aicards", "aiCard", "inapp"))

        return result
    }
}
