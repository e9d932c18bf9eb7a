/*
 * Holds three integer counts, each zero unless given at construction.
 */
package com.welnolix.perfectme.bean.ai.server.c

data class QResult(

    val free: Int = 0,

    val vipGift: Int = 0,

    val extraBuy: Int = 0
)
