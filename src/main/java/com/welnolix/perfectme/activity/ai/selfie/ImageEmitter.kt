package com.welnolix.perfectme.activity.ai.selfie

import android.graphics.Bitmap
import com.bumptech.glide.Glide
import kotlinx.coroutines.flow.FlowCollector

/** Shows either a ready bitmap or an image loaded by Glide from a path or URL. */
internal class ImageEmitter(
    private val activity: AiSelfieStyleActivity
) : FlowCollector<Any?> {
    /**
     * Values that are neither Bitmap nor String, including null, leave the badge image unchanged.
     */
    override suspend fun emit(image: Any?) {
        if (image is Bitmap) {
            activity.binding.afterIv.setImageBitmap(image)
        } else if (image is String) {
            Glide.with(activity).load(image).into(activity.binding.afterIv)
        }
    }
}
