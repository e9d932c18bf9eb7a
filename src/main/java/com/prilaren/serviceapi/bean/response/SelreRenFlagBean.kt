/*
 * Two per-region integer switches, open only at 1; unlike AiProfileFlagBean, both lack defaults.
 */
package com.prilaren.serviceapi.bean.response

data class SelreRenFlagBean(
    val selreRenApi: Int,
    val cnSelreRenApi: Int
) : ApiFlagBean {

    override fun isGpOpen(): Boolean {
        return selreRenApi == 1
    }

    override fun isCnOpen(): Boolean {
        return cnSelreRenApi == 1
    }
}
