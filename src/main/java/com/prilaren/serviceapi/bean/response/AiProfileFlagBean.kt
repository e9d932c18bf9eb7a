/*
 * Carries two integer switches from a response, one per region, and exposes each as open only when
 * its value is exactly 1.
 */
package com.prilaren.serviceapi.bean.response

data class AiProfileFlagBean(
    val profileFusionApi: Int = 0,
    val cnProfileFusionApi: Int = 0
) : ApiFlagBean {
    override fun isGpOpen(): Boolean {
        return profileFusionApi == 1
    }

    override fun isCnOpen(): Boolean {
        return cnProfileFusionApi == 1
    }
}
