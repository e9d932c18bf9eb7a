/*
 * Reports each of two regional API flags as open only when its integer equals exactly 1.
 */
package com.prilaren.serviceapi.bean.response

data class CydeLinFlagBean(
    val cydelinApi: Int,  // gp
    val cnCydelinApi: Int  // cn
) : ApiFlagBean {
    override fun isGpOpen(): Boolean = cydelinApi == 1

    override fun isCnOpen(): Boolean = cnCydelinApi == 1
}
