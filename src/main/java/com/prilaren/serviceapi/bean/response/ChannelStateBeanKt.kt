/*
 * Chooses the VIP flag when pro is true, otherwise the free one.
 */
@file:JvmName("ChannelStateBeanKt")

package com.prilaren.serviceapi.bean.response

fun ChannelStateBean.channelDisabled(pro: Boolean): Boolean {
    return if (pro) {
        vipChannelDisabled
    } else {
        freeChannelDisabled
    }
}
