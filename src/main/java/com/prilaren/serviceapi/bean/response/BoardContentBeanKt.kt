/*
 * Picks a board entry by device locale. getLocaleLang builds the key, and findLocaleLang looks it
 * up, returning null when absent. Examples: zh-HK gives "zh_TW", zh-CN gives "zh_CN", en-US gives
 * "en".
 */
@file:JvmName("BoardContentBeanKt")

package com.prilaren.serviceapi.bean.response

import java.util.Locale

private fun Map<String, BoardContentBean>.findLang(lang: String) = this[lang]

fun Map<String, BoardContentBean>.findLocaleLang() = let {
    findLang(getLocaleLang())
}

fun getLocaleLang(): String {
    val locale = Locale.getDefault()
    var lang = locale.language
    if ("zh" == lang) {
        var country = locale.country
        if ("HK" == country) {
            country = "TW"
        }
        lang = lang + "_" + country
    }
    return lang
}
