/*
 * Helper classes for the style screen, each holding the activity and reaching into its internal
 * binding, adapter and view model. GroupLoader runs after each intent: it resolves the group,
 * binds it to the adapter and the view model, posts the start style and hides the loading overlay.
 * UiEventCollector turns one-off view model events into navigation, dialogs and preview changes.
 * The invoke-style loaders and collectors each follow a single flow, such as the selected index,
 * the selected style's thumbnail or download results. The image path loaders decode a task's
 * source image on the IO dispatcher.
 */
package com.welnolix.perfectme.activity.ai.selfie

import android.graphics.Bitmap
import androidx.lifecycle.lifecycleScope
import com.welnolix.perfectme.R
import com.welnolix.perfectme.ai.selfie.SelfieTaskManager
import com.welnolix.perfectme.ai.selfie.vm.ViewEvent
import com.welnolix.perfectme.bean.ai.originThumbPath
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

/**
 * Touches the adapter, view model and dialog, so it runs on the main thread; handleIntent launches
 * it in lifecycleScope.
 */
class GroupLoader(val groupId: Long, val activity: AiSelfieStyleActivity, val initStyleId: String?) {
    suspend fun load() {
        val group = SelfieTaskManager.findOrCreateGroup(groupId)
        // Other tasks are put aside while the screen is open (its onDestroy hands them back);
        // the group's own tasks go on. This runs before the group is bound to the adapter and the
        // view model.
        SelfieTaskManager.cancelGroupTasks(group)
        activity.adapter.taskGroup = group
        activity.viewModel.setTaskGroup(group)
        // The start style id, possibly null, is posted only after the group has been set.
        activity.viewModel.pendingMessageState.value = initStyleId
        activity.setLoadingVisible(false)
    }
}

/**
 * 事件
 */
class UiEventCollector(val activity: AiSelfieStyleActivity) : FlowCollector<ViewEvent> {
    override suspend fun emit(value: ViewEvent) {
        when (value) {
            ViewEvent.Back -> {
                activity.hidePreview()
            }

            ViewEvent.Refresh -> {
                AiCardDialog.show(
                    activity
                )
            }

            is ViewEvent.ToSavePageEvent -> {
                AiSelfieResultActivity.start(activity, value.id)
            }

            ViewEvent.Dismiss -> {
                NoticeDialog(
                    activity,
                    activity.getString(R.string.Edit_Cutout_giveup), // title
                    activity.getString(2131887597)
                ) { dismiss() }.show()
            }

            is ViewEvent.ShowStylePreview -> {
                activity.showStylePreview(value.style)
            }

            is ViewEvent.ToGenTask -> {
                // The overlay is hidden once generateStyle returns, inside a coroutine tied to the
                // activity's lifecycle.
                activity.setLoadingVisible(true)
                activity.lifecycleScope.launch {
                    activity.viewModel.generateStyle(activity, value.style)
                    activity.setLoadingVisible(false)
                }
            }
        }
    }
}

class ImagePathLoader(val task: AiSelfiePrj) {
    suspend fun load(): Bitmap? {
        // Decoding runs on the IO dispatcher; the result is null whenever BitmapUtil.loadBitmap
        // returns null.
        return withContext(Dispatchers.IO) {
            BitmapUtil.loadBitmap(task.srcInfo.imgPath)
        }
    }
}

class ImagePathReloader(val task: AiSelfiePrj) {
    suspend fun load(): Bitmap? {
        return withContext(Dispatchers.IO) {
            BitmapUtil.loadBitmap(task.srcInfo.imgPath)
        }

    }
}

class StyleListCollectLoader(val activity: AiSelfieStyleActivity) {
    suspend operator fun invoke() {
        activity.viewModel.styleList.collect {
            activity.adapter.styles = it
        }
    }
}

class ScrollPositionLoader(val activity: AiSelfieStyleActivity) {
    suspend operator fun invoke() {
        activity.viewModel.selectedStyleIndex.collect {
            activity.adapter.selectIndex = it
            // Each new index marks the adapter's item and scrolls the list to it.
            activity.binding.bottomRv.smoothScrollToPosition(it)
        }
    }
}

class ThumbnailLoader(val activity: AiSelfieStyleActivity) {
    suspend operator fun invoke() {
        activity.viewModel.selectedStyle.collect { style ->
            if (style?.originThumbPath != null) {
                Glide.with(activity)
                    .load(style.originThumbPath)
                    .into(activity.binding.closeIv)
            }
        }
    }
}

class TitleTextCollector(val activity: AiSelfieStyleActivity) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        activity.binding.ReName.setText(value)
    }
}

class DownloadStateLoader(val activity: AiSelfieStyleActivity) {
    suspend operator fun invoke() {
        activity.viewModel.toastChannel.receiveAsFlow().collect {
            // receiveAsFlow hands each channel element to one collector. Only the pair's second
            // value is checked, and a completed download retries loadVideo, which plays only if
            // the file now exists and the preview is visible.
            if (it.second == DownloadState.DownloadCompleted) {
                activity.loadVideo()
            }
        }
    }
}
