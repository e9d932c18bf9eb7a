/*
 * Card counts split into free, VIP gift and extra bought.
 */
package com.prilaren.serviceapi.bean.response

data class ProCardsStateBean (
    val free: Int = 0,
    val vipGift: Int = 0,
    val extraBuy: Int = 0
)
