/*
 * Reuses the body mask layout to show the clothes step's main image and its mask image from
 * AiClothesBitmapCache; tapping the image name dismisses the dialog.
 */
package com.welnolix.perfectme.dialog.aitoon

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.welnolix.perfectme.ai.clothes.AiClothesBitmapCache
import com.welnolix.perfectme.databinding.DialogAiBodyMaskEditBinding
import com.welnolix.perfectme.dialog.ScreenCompatDialog

class ClothesMaskDialog(context: Context) : ScreenCompatDialog(context) {
    private lateinit var binding: DialogAiBodyMaskEditBinding

    override fun createContentView(): View {
        binding = DialogAiBodyMaskEditBinding.inflate(
            LayoutInflater.from(context),
            contentContainer,
            false
        )
        return binding.root
    }

    override fun initViews() {
        // The bitmaps are read once at setup, so a bitmap assigned to the cache afterwards is not
        // shown by this instance.
        binding.imageView.setImageBitmap(AiClothesBitmapCache.mainBitmap)
        binding.maskView.setImageBitmap(AiClothesBitmapCache.maskBitmap)

        binding.imageName.setOnClickListener { dismiss() }
    }
}
