/*
 * Carries one nullable fileUrl, so callers must handle a missing URL.
 */
package com.prilaren.serviceapi.bean.response

data class UploadImgBean(
    val fileUrl: String?
)
