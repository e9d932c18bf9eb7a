/*
 * Shows the finished AI body result for a task whose ID comes from the launching intent, and lets
 * the user switch between two presentations, save to the gallery, share, or open the editor. The
 * result and source bitmaps are both loaded off the main thread before the blended comparison view
 * is added and mode observation starts. The view model's mode (0 for the plain result image, 1 for
 * the blended view) decides what is shown and which file the save, share and edit actions use.
 * Those actions go through ensureResultFile, which keeps a path per mode in savedPaths. Rendered
 * files sit in a temp directory that is deleted on destroy.
 */
package com.welnolix.perfectme.activity.ai.body

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.welnolix.perfectme.R
import com.welnolix.perfectme.activity.MainActivity
import com.welnolix.perfectme.ai.body.AiBodyStats
import com.welnolix.perfectme.ai.body.AiBodyTaskManager
import com.welnolix.perfectme.ai.body.vm.AiBodyResVM
import com.welnolix.perfectme.bean.ai.prj.AiBodyPrj
import com.welnolix.perfectme.databinding.ActivityAiBodyResBinding
import com.welnolix.perfectme.dialog.LoadingDialog
import com.welnolix.perfectme.helper.media.MediaImportHelper
import com.welnolix.perfectme.ktutil.toRoundedInt
import com.welnolix.perfectme.ktutil.isUsable
import com.welnolix.perfectme.ktutil.lazyNone
import com.welnolix.perfectme.ktutil.flow.clickableFlow
import com.welnolix.perfectme.ktutil.flow.collectWithLifecycle
import com.welnolix.perfectme.manager.EnterEditManager
import com.welnolix.perfectme.util.BitmapUtil
import com.welnolix.perfectme.view.DisplayAiBodyResultView
import com.welnolix.photo.model.PhotoMedia
import com.welnolix.video.activity.BasicsAdActivity
import app.storage2.DirectoryManager
import app.util6.DebugViewHelper
import app.util6.FileUtils
import app.util6.ToastUtil
import app.util7.ClickThrottle
import ui.share.ShareHelper
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class AiBodyResActivity : BasicsAdActivity() {

    private val viewModel: AiBodyResVM by viewModels()
    /**
     * One slot per mode index (0 and 1). A slot is filled only after its file is known to exist,
     * so repeated actions in mode 1 reuse the JPEG already rendered.
     */
    private val savedPaths = arrayOfNulls<String>(2)

    private val progressDialog: LoadingDialog by lazyNone { LoadingDialog(this) }

    private lateinit var binding: ActivityAiBodyResBinding
    private lateinit var task: AiBodyPrj
    private lateinit var origin: Bitmap
    private lateinit var result: Bitmap
    private var resultView: DisplayAiBodyResultView? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAiBodyResBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)

        // A missing extra defaults to -1. An unknown ID shows an error and finishes before any
        // stats or observers are registered, so the rest of the class may treat task as set.
        task = AiBodyTaskManager.findTaskById(intent.getLongExtra("ai_body_res_task_id", -1))
            ?: kotlin.run {
                ToastUtil.showRes(R.string.common_error)
                finish()
                return
            }
        AiBodyStats.onStyleEnterSavePage(task.styleName)
        lifecycle.addObserver(EnterEditManager.getInstance().lifecycleObserver)

        bindClicks()
    }

    private fun bindClicks() {
        binding.firstImage.setOnClickListener {
            finish()
        }
        binding.thirdImage.setOnClickListener {
            MainActivity.relaunch(this)
            finish()
        }
        binding.iconSave
            .clickableFlow { saveResult() }
            .collectWithLifecycle(this)
        binding.iconEdit
            .clickableFlow { runEnterEdit() }
            .collectWithLifecycle(this)
        binding.iconShare
            .clickableFlow { shareResult() }
            .collectWithLifecycle(this)

        binding.subtitleText.setOnClickListener {
            viewModel.mode = 0
        }
        binding.titleText.setOnClickListener {
            viewModel.mode = 1
        }

        // 保证屏正方形布局
        val contentParams = binding.contentLayout.layoutParams
        contentParams.height = DebugViewHelper.getScreenWidth()
        binding.contentLayout.layoutParams = contentParams

        // The two bitmaps load one after the other on IO. The lateinit fields are assigned only
        // when both are usable. Mode observation starts only after addResultView, so
        // updateModeSelection finds resultView already created.
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                BitmapUtil.loadBitmap(task.editResultInfo)
            }
            val origin = withContext(Dispatchers.IO) {
                BitmapUtil.loadBitmap(task.srcPath)
            }
            if (result.isUsable() && origin.isUsable()) {
                this@AiBodyResActivity.result = result
                this@AiBodyResActivity.origin = origin
                binding.resultImg.setImageBitmap(result)
                addResultView()
                launch {
                    observeModeChanges()
                }
            } else {
                ToastUtil.showRes(R.string.common_error)
                finish()
                return@launch
            }
        }
    }

    private suspend fun saveResult() {
        AiBodyStats.apply {
            onStyleSaveClick(task.styleName)
            onSaveClick()
        }
        // If no path can be resolved, the dialog is still dismissed and nothing is copied. The
        // success toast appears only for a non-empty gallery URI, so a failure passes silently.
        progressDialog.showLoading()
        val path = ensureResultFile()
        val uri = withContext(Dispatchers.IO) {
            if (path.isNullOrEmpty()) return@withContext null
            BitmapUtil.copyImageToGallery(path)
        }
        progressDialog.dismiss()
        if (!uri.isNullOrEmpty()) {
            ToastUtil.showRes(R.string.ai_body_save_done)
        }
    }

    private suspend fun runEnterEdit() {
        AiBodyStats.onSaveEditClick()
        progressDialog.showLoading()
        val media = PhotoMedia()
        val resultInfo = task.resultInfo
        media.mimeType = "image/"
        // This path may be null if rendering failed. Width and height come from task.resultInfo,
        // not from the file actually picked for the current mode.
        media.path = ensureResultFile()
        media.width = resultInfo.width
        media.height = resultInfo.height
        progressDialog.dismiss()
        AiBodyStats.onTaskSuccessSave()
        val mediaImportHelper = MediaImportHelper(this)
        EnterEditManager.getInstance().setFunc(3, null)
        mediaImportHelper.importMedia(media)
    }

    private suspend fun shareResult() {
        AiBodyStats.onSaveShare()
        progressDialog.showLoading()
        val path = ensureResultFile()
        progressDialog.dismiss()
        // The throttle is checked only after the file is resolved, so a click it rejects has still
        // done the rendering.
        if (ClickThrottle.isClickAllowed()) {
            ShareHelper(this).shareImageFile(path)
        }
    }

    /**
     * Starts from the cached path for the current mode, or a fresh timestamped temp path, and
     * resolves it only when that file is absent. Returns null when mode 1 rendering fails to save.
     */
    private suspend fun ensureResultFile(): String? {
        val mode = viewModel.mode
        var path = savedPaths[mode] ?: newResultFile().absolutePath
        val file = File(path)
        if (!file.exists()) {
            path = resolveResultPath(mode, path) ?: return null
        }
        // file still points to the first candidate path, not the resolved one. In mode 0 the fresh
        // temp file never exists, so the edit result path is resolved again on every call and
        // never cached. In mode 1 the JPEG just written makes this true, so the path is cached.
        if (file.exists()) {
            savedPaths[mode] = path
        }
        return path
    }

    /**
     * Mode 1 renders the blended view into a JPEG at the given path. Any other mode ignores the
     * path and returns task.editResultInfo unchanged.
     */
    private suspend fun resolveResultPath(mode: Int, path: String): String? {
        return if (mode == 1) {
            val bitmap = captureShareBitmap()
            val saved = withContext(Dispatchers.IO) {
                FileUtils.saveJpegFile(bitmap, path)
            }
            if (saved) {
                path
            } else {
                null
            }
        } else {
            task.editResultInfo
        }
    }

    /**
     * Builds an off-screen DisplayAiBodyResultView at a fixed 1920 px square. It measures and lays
     * the view out by hand, because it is never attached to a window, and then draws it into a new
     * bitmap.
     */
    private fun captureShareBitmap(): Bitmap {
        val ratio = origin.width * 1f / origin.height
        // 截图时候对背景的扩展
        val bdInPx = 2.toRoundedInt()
        val width = 1920
        // The padding is doubled after truncation. For example, bdInPx = 6 gives 1920*6/1080 =
        // 10.67, which truncates to 10, so padding is 20 and maximumWidth is 1940.
        val padding = ((1920f * bdInPx / 1080).toInt()) * 2
        val maximumWidth = width + padding
        val resultView = DisplayAiBodyResultView.create(this, width, ratio)
        resultView.blend(origin, result, ratio)
        resultView.layoutParams = ViewGroup.LayoutParams(1920, 1920)
        resultView.measure(
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)
        )
        resultView.layout(0, 0, 1920, 1920)
        val showRect = resultView.mapRect(
            Rect(0, 0, maximumWidth, maximumWidth)
        )
        // The output is the mapped area plus padding in each dimension, so it depends on what
        // mapRect returns, not on a fixed 1920.
        val bitmap = Bitmap.createBitmap(
            showRect.width() + padding,
            showRect.height() + padding,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        canvas.save()
        // Moves the mapped rect's top-left corner to (padding, padding). Any area the view does
        // not cover keeps the white fill.
        canvas.translate(-showRect.left.toFloat() + padding.toFloat(), -showRect.top.toFloat() + padding.toFloat())
        resultView.draw(canvas)
        canvas.restore()
        return bitmap
    }

    private suspend fun observeModeChanges() {
        // Collection starts each time the activity reaches STARTED and is cancelled when it stops.
        // launchIn uses that repeating scope, so the collector is cancelled with it.
        lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            viewModel.modeFlow
                .onEach { mode -> updateModeSelection(mode) }
                .launchIn(this)
        }
    }

    private fun updateModeSelection(mode: Int) {
        binding.subtitleText.isSelected = mode == 0
        binding.titleText.isSelected = mode == 1
        binding.resultImg.visibility = if (mode == 0) View.VISIBLE else View.GONE
        // INVISIBLE rather than GONE keeps the blended view measured in place while the plain
        // image is shown.
        resultView?.visibility = if (mode == 0) View.INVISIBLE else View.VISIBLE
    }

    private fun addResultView() {
        // The aspect ratio comes from the source image. For example, 1200x1600 gives 0.75. The
        // same ratio is passed to both create and blend.
        val ratio = origin.width * 1f / origin.height
        val topWidth = DebugViewHelper.getScreenWidth()
        val view = DisplayAiBodyResultView.create(this, topWidth, ratio)
        resultView = view
        view.blend(origin, result, ratio)
        binding.contentLayout.addView(
            view,
            ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
    }

    /**
     * The result layout is shown only when an ad has loaded, and removed from layout when none
     * loads.
     */
    override fun onAdmobLoadSuc() {
        binding.resultLayout.setVisibility(View.VISIBLE)
    }

    override fun onAdmobNoLoad() {
        binding.resultLayout.setVisibility(View.GONE)
    }


    override fun onDestroy() {
        super.onDestroy()
        // tmpDir is held in the companion object, so this removes every rendered file under it,
        // including paths still cached by any other instance.
        clearTmpDir()
    }


    companion object {
        private val tmpDir = DirectoryManager.getChildFile("ai_tmp/res")

        fun clearTmpDir() {
            FileUtils.deleteRecursively(tmpDir)
        }

        fun newResultFile(): File {
            // Files are named by the current millisecond time. The directory is only referenced
            // here, not created.
            return File(tmpDir, "${System.currentTimeMillis()}.jpg")
        }

        /**
         * Records the entry stat before starting the activity with the task ID under the same
         * extra key that onCreate reads.
         */
        fun start(context: Context, taskId: Long) {
            AiBodyStats.onSaveEnter()
            context.startActivity(Intent(context, AiBodyResActivity::class.java).apply {
                putExtra("ai_body_res_task_id", taskId)
            })
        }
    }

}
