/*
 * Tab state for recent tasks, with mutable selection and dot flags.
 */
package com.welnolix.perfectme.adapter.ai

data class RecentTaskTabUiItem(
    val id: String, val name: String,
    var selectedMode: Boolean = false,
    var showDot: Boolean = false
)
