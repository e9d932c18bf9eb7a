package com.welnolix.perfectme.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.welnolix.perfectme.bean.ai.style.AiSkin
import com.welnolix.perfectme.bean.ai.style.AiStyle
import com.welnolix.perfectme.databinding.DialogAiProfileEffectBinding
import com.welnolix.video.download.DownloadManager
import com.welnolix.video.download.DownloadState2
import java.io.File

/**
 * Preview of an AI profile style with the chosen skin: the skin's preview video over its cover.
 * Tapping the name applies the selection; tapping the mask only closes the dialog.
 */
class AiProfileEffectDialog(
    context: Context,
    private val style: AiStyle,
    private val skin: AiSkin,
    private val onApply: () -> Unit
) : ScreenCompatDialog(context) {
    private lateinit var binding: DialogAiProfileEffectBinding

    override fun createContentView(): View {
        binding = DialogAiProfileEffectBinding.inflate(LayoutInflater.from(context), contentContainer, false)
        return binding.root
    }

    override fun initViews() {
        // Taps outside do nothing. The mask view closes the dialog without applying, and only the
        // name text applies.
        setCanceledOnTouchOutside(false)
        binding.coverImage.setImage(skin.thumbUrl)
        binding.descText.text = style.styleName
        binding.maskImage.setOnClickListener { dismiss() }
        binding.nameText.setOnClickListener {
            // The dialog is dismissed before onApply, so onApply may open other screens or
            // dialogs.
            dismiss()
            onApply()
        }
        // The preview video is downloaded once to its local path and played from there.
        val video = File(skin.localPreviewUrl)
        if (video.exists()) {
            playVideo(video)
        } else {
            // The video is downloaded to the same local path it is later read from, so the next
            // preview plays it directly. A failed download leaves only the cover showing.
            DownloadManager.getInstance().download(skin.downloadPreviewUrl, video) { _, _, _, state ->
                if (state == DownloadState2.SUCCESS) {
                    // Posting to the root means the video view is touched on its own thread,
                    // whatever thread the callback runs on.
                    binding.root.post { playVideo(video) }
                }
            }
        }
    }

    private fun playVideo(file: File) {
        // The download can finish after the dialog has closed. In that case nothing plays.
        if (!isShowing) return
        binding.videoView.visibility = View.VISIBLE
        binding.videoView.setCenterCrop(true)
        binding.videoView.setVideoPath(file.absolutePath)
        binding.videoView.setOnPreparedListener { mp ->
            mp.isLooping = true
            mp.start()
        }
    }
}
