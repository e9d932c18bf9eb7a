/*
 * Shows the body step's source image and its result image, both taken from AiBodyBitmapStore when
 * the views are set up; tapping the image name closes the dialog.
 */
package com.welnolix.perfectme.dialog.aitoon

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.welnolix.perfectme.ai.body.AiBodyBitmapStore
import com.welnolix.perfectme.databinding.DialogAiBodyMaskEditBinding
import com.welnolix.perfectme.dialog.ScreenCompatDialog

class AiBodyMaskDialog(context: Context) : ScreenCompatDialog(context) {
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
        // The bitmaps are read once here, so a bitmap assigned to the store later is not picked up
        // by this dialog.
        binding.imageView.setImageBitmap(AiBodyBitmapStore.sourceBitmap)
        binding.maskView.setImageBitmap(AiBodyBitmapStore.resultBitmap)

        binding.imageName.setOnClickListener { dismiss() }
    }
}
