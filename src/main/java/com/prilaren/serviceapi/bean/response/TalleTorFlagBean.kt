/*
 * Each open check is true only for the flag value 1, so 0, 2 or -1 all count as closed.
 */
package com.prilaren.serviceapi.bean.response

data class TalleTorFlagBean(
    val talleTorApi: Int,  // gp
    val cnTalleTorApi: Int  // cn
) : ApiFlagBean {
    override fun isGpOpen(): Boolean = talleTorApi == 1

    override fun isCnOpen(): Boolean = cnTalleTorApi == 1
}
