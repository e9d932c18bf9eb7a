/*
 * Holds one task result as a code, a message and optional data, where each data field may also be
 * null.
 */
package com.welnolix.perfectme.bean.ai.toon

data class ToonTaskResBean(
    val resultCode: Int,
    val msg: String,
    val data: Data?,
) {
    data class Data(
        val resultUrl: String?,
        val enhanceState: Int?,
        val tempResultUrl: String?,
        val prompt: String?,
    )

}
