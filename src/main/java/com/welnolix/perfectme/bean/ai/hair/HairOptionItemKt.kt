/*
 * Tests whether an item is the "origin" option; null yields false.
 */
@file:JvmName("HairOptionItemKt")

package com.welnolix.perfectme.bean.ai.hair

fun HairOptionItem?.isOriOption(): Boolean {
    this ?: return false
    return id == "origin"
}
