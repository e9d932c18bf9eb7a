/*
 * Maps language keys to board content; findLang returns null when boards or the key is missing.
 */
package com.prilaren.serviceapi.bean.response

data class BoardLangBean(
    val boards: Map<String, BoardContentBean>? = null
    ) {

    fun findLang(lang: String): BoardContentBean? {
        return boards?.get(lang)
    }
}
