package com.welnolix.perfectme.adapter.ai

/**
 * The default list is a new mutable instance per object, and it accepts null entries.
 */
data class RecentTaskPagerItem (
    val funcType: String,
    val list: MutableList<Any?> = mutableListOf()
)
