/*
 * Banner page that plays a video asset over a cover image loaded from bgUrl. bind sets the video
 * path, scaling and listeners. restart, rewind, pause and resume drive the player and keep the
 * playing flag in step with it. The prepared listener checks that flag, so a page that finishes
 * preparing while not playing stays paused. release clears both listeners and stops playback.
 */
package app.banner

import android.media.MediaPlayer
import android.view.View
import android.view.ViewGroup
import app.util6.AssetLoader
import com.welnolix.perfectme.bean.ProVideoBean
import com.welnolix.perfectme.databinding.LayoutProBannerVideoBinding
import com.bumptech.glide.Glide

class ProBannerVideoHolder(rootView: View) : ViewProvider {

    private val view: View = rootView

    override fun getView(): View = view

    private val binding = LayoutProBannerVideoBinding.bind(view)

    init {
        binding.video.setNotFocus()
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    //播放状态
    private var playing = false

    fun bind(
        bean: ProVideoBean,
        completionListener: MediaPlayer.OnCompletionListener
    ) = binding.run {
        Glide.with(view)
            .load(AssetLoader.getInstance().assetUri(bean.bgUrl))
            .into(cover)

        title.setText(bean.tag)
        subtitle.setText(bean.title)
        video.setVideoAssetsPath(bean.url)
        //自适应宽高 禁用
        video.setAutoResize(false)
        //自适应时centerCrop
        video.setCenterCrop(true)
        // Each prepare calls start, then pauses at once unless restart or resume has set playing.
        // Only a page marked as playing keeps running after it loads.
        video.setOnPreparedListener {
            video.start()
            if (!playing) {
                video.pause()
            }
        }
        // The caller's listener decides what happens when the clip ends.
        video.setOnCompletionListener(completionListener)
    }

    fun restart() {
        binding.video.seekToStart()
        binding.video.start()
        playing = true
    }

    /**
     * Goes back to the start and stays paused, unlike restart, which plays from there.
     */
    fun rewind() {
        binding.video.seekToStart()
        binding.video.pause()
        playing = false
    }

    fun pause() {
        binding.video.pause()
        playing = false
    }

    fun resume() {
        binding.video.start()
        playing = true
    }

    fun release() {
        // The listeners are cleared before stopPlayback, so a later prepared event can no longer
        // start the video again.
        binding.video.setOnPreparedListener(null)
        binding.video.setOnCompletionListener(null)
        binding.video.stopPlayback()
        playing = false
    }

}
