/*
 * Each finder returns its list's first entry, or null when that list is null or empty.
 */
package com.prilaren.serviceapi.bean.response

data class UploadDomainBean(
    val cn: List<String>?,
    val other: List<String>?
) {
    fun findCnUrl(): String? {
        return if (cn.isNullOrEmpty()) null else cn.first()
    }

    fun findOtherUrl(): String? {
        return if (other.isNullOrEmpty()) null else other.first()
    }
}
