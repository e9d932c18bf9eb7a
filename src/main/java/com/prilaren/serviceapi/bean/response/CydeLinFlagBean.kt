package com.prilaren.serviceapi.bean.response

data class CydeLinFlagBean(
    val cydelinApi: Int,  // gp
    val cnCydelinApi: Int  // cn
) : ApiFlagBean {
    /**
     * Only the exact value 1 counts as open, the same as the text art flags.
     */
    override val isGpOpen: Boolean
        get() = cydelinApi == 1
    override val isCnOpen: Boolean
        get() = cnCydelinApi == 1
}
