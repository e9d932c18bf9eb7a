package com.prilaren.serviceapi.bean.response

data class TalleTorFlagBean(
    val talleTorApi: Int,  // gp
    val cnTalleTorApi: Int  // cn
) : ApiFlagBean {
    /**
     * Only the exact value 1 counts as open; 0 or any other number is closed.
     */
    override val isGpOpen: Boolean
        get() = talleTorApi == 1
    override val isCnOpen: Boolean
        get() = cnTalleTorApi == 1
}
