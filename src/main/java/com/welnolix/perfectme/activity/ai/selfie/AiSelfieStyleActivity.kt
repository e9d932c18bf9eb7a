package com.welnolix.perfectme.activity.ai.selfie

import android.graphics.Bitmap
import androidx.lifecycle.lifecycleScope
import com.welnolix.perfectme.R
import com.welnolix.perfectme.ai.selfie.SelfieTaskManager
import com.welnolix.perfectme.ai.selfie.vm.ViewEvent
import com.welnolix.perfectme.bean.ai.getOriginThumbPath
import com.welnolix.perfectme.bean.ai.prj.AiSelfiePrj
import com.welnolix.perfectme.dialog.NoticeDialog
import com.welnolix.perfectme.dialog.aicard.AiCardDialog
import com.welnolix.perfectme.util.BitmapUtil
import com.welnolix.video.download.DownloadState
import com.bumptech.glide.Glide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AiSelfieStyleActivity {
    inner class GroupLoader(val groupId: Long, val initStyleId: String?) {
        suspend fun load() {
            val group = SelfieTaskManager.findOrCreateGroup(groupId)
            // Tasks already running in the group are cancelled before the group is bound to the
            // adapter and the view model.
            SelfieTaskManager.cancelGroupTasks(group)
            styleAdapter.bindGroup(group)
            viewModel.setTaskGroup(group)
            // The style id to open first is set only after the group is bound, and it may be null.
            viewModel.pendingMessageState.value = initStyleId
            // The loading state is cleared only after every step above has run.
            setLoading(false)
        }
    }

    /**
     * 事件
     */
    inner class UiEventCollector : FlowCollector<ViewEvent> {
        /**
         * Each event is handled here, and this call suspends until its branch returns.
         */
        override suspend fun emit(value: ViewEvent) {
            when (value) {
                ViewEvent.Back -> {
                    onBack()
                }

                ViewEvent.Refresh -> {
                    AiCardDialog.show(
                        this@AiSelfieStyleActivity
                    )
                }

                is ViewEvent.ToSavePageEvent -> {
                    AiSelfieResultActivity.start(this@AiSelfieStyleActivity, value.id)
                }

                ViewEvent.Dismiss -> {
                    NoticeDialog(
                        this@AiSelfieStyleActivity,
                        getString(R.string.Edit_Cutout_giveup), // title
                        getString(2131887597)
                    ) { dismiss() }
                }

                is ViewEvent.ShowStylePreview -> {
                    showStylePreview(value.style)
                }

                is ViewEvent.ToGenTask -> {
                    setLoading(true)
                    // Generation runs in its own coroutine tied to the activity lifecycle, so this
                    // collector returns at once and keeps taking events.
                    lifecycleScope.launch {
                        viewModel.generateStyle(this@AiSelfieStyleActivity, value.style)
                        setLoading(false)
                    }
                }
            }
        }
    }

    inner class ImagePathLoader(val task: AiSelfiePrj) {
        suspend fun load(): Bitmap? {
            return withContext(Dispatchers.IO) {
                BitmapUtil.loadFromPath(task.srcInfo.imgPath)
            }
        }
    }

    inner class ImagePathReloader(val task: AiSelfiePrj) {
        suspend fun load(): Bitmap? {
            return withContext(Dispatchers.IO) {
                BitmapUtil.loadFromPath(task.srcInfo.imgPath)
            }

        }
    }

    inner class StyleListCollectLoader {
        suspend fun load() {
            // This suspends for as long as the flow keeps emitting, and each list it emits
            // replaces the adapter's styles.
            viewModel.styleList.collect {
                styleAdapter.setStyles(it)
            }
        }
    }

    inner class ScrollPositionLoader {
        suspend fun load() {
            // The same index drives both the highlighted item and the list scroll, so they stay in
            // step.
            viewModel.selectedStyleIndex.collect {
                styleAdapter.selectIndex(it)
                binding.styleList.smoothScrollToPosition(it)
            }
        }
    }

    inner class ThumbnailLoader {
        suspend fun load() {
            viewModel.selectedStyle.collect { style ->
                if (style?.getOriginThumbPath() != null) {
                    Glide.with(this@AiSelfieStyleActivity)
                        .load(originImage)
                        .into(binding.closeImage)
                }
            }
        }
    }

    inner class TitleTextCollector : FlowCollector<Int> {
        /**
         * The value is a string resource id, not literal text.
         */
        override suspend fun emit(value: Int) {
            binding.titleText.setText(value)
        }
    }

    inner class DownloadStateLoader {
        suspend fun load() {
            // A channel turned into a flow gives each item to only one collector, and only a
            // second value of DownloadCompleted is acted on.
            viewModel.toastChannel.receiveAsFlow().collect {
                if (it.second == DownloadState.DownloadCompleted) {
                    onDownloadCompleted()
                }
            }
        }
    }
}
