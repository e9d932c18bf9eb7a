package com.welnolix.perfectme.adapter.ai

/**
 * The default list is a new mutable instance per object.
 */
data class RecentTaskPagerItem (
    val funcType: String,
    val list: MutableList<RecentTaskUiItem> = mutableListOf()
)
