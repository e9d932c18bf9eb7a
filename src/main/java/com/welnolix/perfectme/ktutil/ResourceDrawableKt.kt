package com.welnolix.perfectme.ktutil

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat

/**
 * throws [Resources.NotFoundException] if the given ID does not exist.
 */
fun Context.loadDrawable(@DrawableRes resId: Int): Drawable {
    // The non-null assertion turns a null result into a NullPointerException.
    return ResourcesCompat.getDrawable(resources, resId, null)!!
}
