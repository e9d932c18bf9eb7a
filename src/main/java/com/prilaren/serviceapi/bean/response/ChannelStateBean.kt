/*
 * Response flags saying whether free or VIP channels are disabled.
 */
package com.prilaren.serviceapi.bean.response

data class ChannelStateBean(
    val freeChannelDisabled: Boolean = false,
    val vipChannelDisabled: Boolean = false
)
