/*
 * Plays a group's video inside a card and highlights, in the horizontal feature list below it, the
 * feature whose time segment playback has reached. bindGroup stores the config and fills the list,
 * then loadVideo either downloads a missing file or hands the local file to the video view; a
 * successful download reloads on the main thread. The prepared and completion events, onResume and
 * the replay button all go through restartVideo, which seeks to the start, highlights index 0 and
 * posts a main-looper task timed to the end of the current feature. Each task highlights again
 * from the playback position and schedules the next one. onPause pauses the video, clears pending
 * tasks and drops the handler.
 */
package com.welnolix.perfectme.theme.halloween.holder

import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.adapter.itemdecoration.HorizontalDecoration
import com.welnolix.perfectme.bean.theme.VideoConfig
import com.welnolix.perfectme.bean.theme.VideoFeatureState
import com.welnolix.perfectme.bean.theme.halloween.Kind3Group
import com.welnolix.perfectme.databinding.ItemHalloweenKind3Binding
import com.welnolix.perfectme.util.ScreenUtil
import app.util6.ThreadUtil
import com.welnolix.perfectme.theme.bindTitleName
import com.welnolix.perfectme.theme.bindTitleNum
import com.welnolix.perfectme.theme.halloween.HalloweenVM
import com.welnolix.perfectme.util.CornerUtil
import com.welnolix.video.download.DownloadManager
import com.welnolix.video.download.DownloadState2
import com.welnolix.video.view.CenterLinearLayoutManager
import app.storage2.DirectoryManager
import com.welnolix.perfectme.theme.toImageUrl
import java.io.File

class Kind3Holder(view: View, private val viewModel: HalloweenVM) : HalloweenHolder(view) {
    private val context = view.context
    private val binding = ItemHalloweenKind3Binding.bind(view)
    /**
     * Tapping a feature opens that feature's own target and leaves the highlight where it is.
     */
    private val adapter = Kind3Adapter(context) {
        viewModel.onItemClick(it.to)
    }
    private var handler: Handler? = null
    private var videoConfig = VideoConfig()

    init {
        binding.recycler.adapter = adapter
        binding.recycler.layoutManager = CenterLinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        binding.recycler.addItemDecoration(
            HorizontalDecoration(ScreenUtil.dp2px(6), ScreenUtil.dp2px(10), ScreenUtil.dp2px(10))
        )
        // With no item animator, the two row notifications sent on each highlight change redraw at
        // once.
        binding.recycler.itemAnimator = null

        binding.ivReplay.setOnClickListener { onPlayClick() }
        binding.root.setOnClickListener { onRootClick() }
    }

    override fun onResume() {
        super.onResume()
        restartVideo()
    }

    override fun onPause() {
        super.onPause()
        pause()
        cancelScheduled()
        handler = null
    }

    fun bindGroup(group: Kind3Group) {
        // A group without a videoConfig returns here, so the previous config, list and titles stay
        // in place.
        videoConfig = group.videoConfig ?: return
        adapter.items = videoConfig.config
        group.bindTitleName(binding.titleName)
        group.bindTitleNum(binding.titleNum)
        loadVideo()
    }

    private fun loadVideo() {
        CornerUtil.setRoundCorner(binding.video, ScreenUtil.dp2px(10f))
        // With no video name only the corner rounding is applied; nothing is downloaded or played.
        if (videoConfig.videoName.isNullOrEmpty()) {
            return
        }
        val file = File(getVideoPath(videoConfig))
        when {
            // After a successful download the callback runs loadVideo again, which then finds the
            // file and takes the branch below.
            !file.exists() -> download(videoConfig)
            else -> {
                binding.video.setCenterCrop(true)
                binding.video.setAutoResize(false)
                binding.video.setVideoPath(file.absolutePath)
                binding.video.setOnCompletionListener(this::onCompletion)
                // Playback is not started here; onPrepared starts it once the player is ready.
                binding.video.setOnPreparedListener(this::onPrepared)
            }
        }
    }

    private fun onCompletion(mp: MediaPlayer) {
        restartVideo()
    }

    private fun pause() {
        binding.video.pause()
    }

    private fun cancelScheduled() {
        handler?.removeCallbacksAndMessages(null)
    }

    private fun restartVideo() {
        binding.video.seekToStart()
        binding.video.start()
        highlightAt(0)
        scheduleNextFeature()
    }

    // Schedules the highlight switch for when the current feature's segment of the video ends
    private fun scheduleNextFeature() {
        val config = videoConfig.config ?: return
        val currentFeatureIndex = adapter.selectedPosition
        // The last feature, at index size - 1, never gets a task: with 3 features, tasks are
        // posted only while index 0 or 1 is selected, and the final highlight stays until
        // completion restarts the video.
        if (currentFeatureIndex >= 0 && currentFeatureIndex < config.size - 1) {
            val currentFeature = config[currentFeatureIndex]
            cancelScheduled()
            // The handler is created lazily and reused; onPause sets it to null, so the next
            // schedule creates a new one.
            val handler = handler ?: Handler(Looper.getMainLooper()).also { handler = it }
            handler.postDelayed({
                tickProgress(config)
            }, (currentFeature.endDuration - binding.video.currentPosition).toLong())
        }
    }

    /**
     * Picks the first feature whose endDuration is at or after pos: with ends 2000, 5000 and 8000,
     * pos 2000 gives index 0 and pos 2001 gives index 1. A pos past every end leaves the selection
     * unchanged.
     */
    private fun highlightAt(pos: Long) {
        val config = videoConfig.config ?: return
        for ((index, feature) in config.withIndex()) {
            if (pos <= feature.endDuration) {
                adapter.selectedPosition = index
                CornerUtil.scrollToCenter(binding.recycler, index)
                break
            }
        }
    }

    private fun tickProgress(configs: List<VideoFeatureState>) {
        // Once the card is detached the chain stops here and no further task is posted.
        if (!binding.root.isAttachedToWindow) {
            return
        }
        highlightAt(binding.video.currentPosition.toLong())
        if (adapter.selectedPosition >= 0 || adapter.selectedPosition < configs.size - 1) {
            scheduleNextFeature()
        }
    }

    private fun showVideoWhenReady() {
        // If the root is not reported active, the downloaded file is used the next time bindGroup
        // calls loadVideo.
        if (CornerUtil.isViewActive(binding.root)) {
            loadVideo()
        }
    }

    private fun download(config: VideoConfig) {
        val path = getVideoPath(config)
        // The file is saved to the same path that loadVideo checks, so the next load finds it.
        DownloadManager.getInstance().download(config.videoName.toImageUrl(), File(path)) { fileName, total, writeLength, state ->
            onDownloadResult(fileName, total, writeLength, state)
        }
    }

    private fun onDownloadResult(
        fileName: String?, total: Long, writeLength: Long,
        state: DownloadState2?
    ) {
        // Only SUCCESS is handled, and it is moved to the main thread because loading touches
        // views.
        if (state == DownloadState2.SUCCESS) {
            ThreadUtil.runOnMain {
                showVideoWhenReady()
            }
        }
    }

    private fun getVideoPath(config: VideoConfig): String {
        return File(DirectoryManager.getChildFile("theme"), config.videoName.orEmpty()).absolutePath
    }

    private fun onPrepared(player: MediaPlayer) {
        // A player that becomes ready while the card is detached does not start; onResume restarts
        // it later.
        if (binding.root.isAttachedToWindow) {
            restartVideo()
        }
    }

    private fun onPlayClick() {
        restartVideo()
    }

    private fun onRootClick() {
        // A tap on the card itself opens the group-level target, if there is one.
        videoConfig.to?.let { viewModel.onItemClick(it) }
    }

}
