/*
 * Treats the number as dp and returns DensityUtil's whole-pixel value.
 */
package com.welnolix.perfectme.ktutil

import app.util7.DensityUtil

fun Number.toRoundedInt(): Int {
    return DensityUtil.dpToPx(this.toFloat())
}
