/*
 * Pairs a hair color with its selected flag and click callback.
 */
package com.welnolix.perfectme.adapter.ai

import com.welnolix.perfectme.bean.ai.hair.HairColorItem

data class ColorUIItem(
    val item: HairColorItem,
    val selected: Boolean,
    val clickAction: (HairColorItem) -> Unit
)
