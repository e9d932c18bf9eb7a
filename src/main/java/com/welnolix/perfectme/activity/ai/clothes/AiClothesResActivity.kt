/*
 * Shows the AI clothes result for a task found by the id passed to start(), with a square area
 * that switches between a plain result image (mode 0) and a blended original/result view (mode 1).
 * Both bitmaps are loaded on the IO dispatcher, and only when both are usable does the activity
 * build the blended view and start watching the view model's mode flow. Save, edit and share all
 * get their file from resolveResultPath, which exports once per mode and caches the path in
 * savedPaths. Exported files go in a shared temp directory that is deleted when the activity is
 * destroyed.
 */
package com.welnolix.perfectme.activity.ai.clothes

import analytics.events.EventLogger
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.util7.ClickThrottle
import com.welnolix.perfectme.R
import com.welnolix.perfectme.activity.MainActivity
import com.welnolix.perfectme.ai.body.vm.AiBodyResVM
import com.welnolix.perfectme.ai.clothes.ClothesAiManager
import com.welnolix.perfectme.bean.ai.prj.AiClothesPrj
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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ui.share.ShareHelper
import app.storage2.DirectoryManager
import app.util6.DebugViewHelper
import app.util6.FileUtils
import app.util6.ToastUtil
import java.io.File

class AiClothesResActivity : BasicsAdActivity() {

    companion object {
        private const val TASK_ID = "ai_body_res_task_id"
        /**
         * The directory belongs to the companion, so every instance writes to it and clearTmpDir
         * removes files from all of them.
         */
        private val tmpDir = DirectoryManager.getChildFile("ai_tmp/res")

        fun start(context: Context, taskId: Long) {
            context.startActivity(Intent(context, AiClothesResActivity::class.java).apply {
                putExtra(TASK_ID, taskId)
            })
        }

        fun clearTmpDir() {
            FileUtils.deleteRecursively(tmpDir)
        }

        fun createTmpFile(): File {
            return File(tmpDir, System.currentTimeMillis().toString() + ".jpg")
        }
    }

    private lateinit var binding: ActivityAiBodyResBinding
    private lateinit var task: AiClothesPrj
    private val viewModel by viewModels<AiBodyResVM>()
    private val loadingDialog by lazyNone { LoadingDialog(this) }
    private var resultView: DisplayAiBodyResultView? = null

    // Exported image path per display mode, reused while the file still exists
    private val savedPaths = arrayOfNulls<String>(2)
    /**
     * Both bitmaps are set only in setupViews, after both have loaded successfully; reading them
     * earlier throws.
     */
    private lateinit var origin: Bitmap
    private lateinit var result: Bitmap

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAiBodyResBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)
        // A missing extra gives -1, which goes to the lookup like any other id.
        val task = ClothesAiManager.findTaskById(intent.getLongExtra(TASK_ID, -1))
        // Returning here, before task is assigned, keeps setupViews from reading the uninitialised
        // lateinit task.
        if (task == null) {
            ToastUtil.showRes(R.string.str_ai_beauty_pro_retry)
            finish()
            return
        }
        lifecycle.addObserver(EnterEditManager.getInstance().lifecycleObserver)
        this.task = task
        setupViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        clearTmpDir()
    }

    private fun setupViews() {
        binding.firstImage.setOnClickListener { onBackClick(it) }
        binding.thirdImage.setOnClickListener { onHomeClick(it) }

        binding.iconSave.clickableFlow { saveResult() }.collectWithLifecycle(this)
        binding.iconEdit.clickableFlow { openEditor() }.collectWithLifecycle(this)
        binding.iconShare.clickableFlow { shareResult() }.collectWithLifecycle(this)

        binding.subtitleText.setOnClickListener { onOriginalClick(it) }
        binding.titleText.setOnClickListener { onResultClick(it) }

        // Making the height equal to the screen width gives a square area, matching the width
        // passed to the blended view's factory.
        binding.contentLayout.updateLayoutParams {
            height = DebugViewHelper.getScreenWidth()
        }
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) { BitmapUtil.loadBitmap(task.editResultInfo) }
            val origin = withContext(Dispatchers.IO) { BitmapUtil.loadBitmap(task.srcPath) }
            // If either load fails the screen cannot show anything, so it reports an error and
            // closes instead of assigning the lateinit fields.
            if (result.isUsable() && origin.isUsable()) {
                this@AiClothesResActivity.result = result!!
                this@AiClothesResActivity.origin = origin!!
                binding.resultImg.setImageBitmap(result)
                showResultView()
                // Mode observation starts only now, so setViewMode never runs before resultView
                // exists.
                launch { observeResults() }
            } else {
                ToastUtil.showRes(R.string.str_ai_beauty_pro_retry)
                finish()
            }
        }
    }

    private fun onBackClick(v: View) {
        finish()
    }

    private fun onHomeClick(v: View) {
        MainActivity.relaunch(this)
        finish()
    }

    private suspend fun openEditor() {
        loadingDialog.showLoading()
        val photo = PhotoMedia()
        val info = task.resultInfo
        // Image dimensions come from task.resultInfo, not from the exported file, even in mode 1,
        // where the composite has a margin added.
        photo.mimeType = "image/"
        photo.path = resolveResultPath()
        photo.width = info.width
        photo.height = info.height
        loadingDialog.dismiss()
        val helper = MediaImportHelper(this)
        EnterEditManager.getInstance().setFunc(3, null)
        helper.importMedia(photo)
    }

    private suspend fun saveResult() {
        EventLogger.logEventPair("save_page", "AI换衣服_处理成功_保存")
        loadingDialog.showLoading()
        val path = resolveResultPath()
        val resultPath = withContext(Dispatchers.IO) {
            // With no path there is nothing to copy; the result is null and no success toast is
            // shown.
            if (path.isNullOrEmpty()) {
                return@withContext null
            }
            BitmapUtil.copyImageToGallery(path)
        }
        loadingDialog.dismiss()
        if (!resultPath.isNullOrEmpty()) {
            ToastUtil.showRes(R.string.str_ai_beauty_saved_success)
        }
    }

    /**
     * Returns the file for the current mode. A cached path is reused while its file exists;
     * otherwise a new temp path is chosen and exportResult produces the file. In mode 0 the export
     * returns the task's own file while file still points at the unused temp path, so nothing is
     * cached and each call returns editResultInfo again. In mode 1 the JPEG is written to the temp
     * path itself, so it is cached.
     */
    private suspend fun resolveResultPath(): String? {
        val mode = viewModel.mode
        // mode indexes a two-slot array, so only 0 and 1 are valid.
        var path = savedPaths[mode]
        if (path == null) {
            path = createTmpFile().absolutePath
        }
        val file = File(path)
        if (!file.exists()) {
            path = exportResult(mode, path)
            if (path == null) {
                return null
            }
        }
        if (file.exists()) {
            savedPaths[mode] = path
        }
        return path
    }

    private suspend fun exportResult(mode: Int, path: String): String? {
        // Only mode 1 needs rendering; any other mode uses the task's existing result file
        // unchanged.
        if (mode != 1) {
            return task.editResultInfo
        }
        val bitmap = renderComposite()
        val result = withContext(Dispatchers.IO) {
            FileUtils.saveJpegFile(bitmap, path)
        }
        return if (result) {
            path
        } else {
            null
        }
    }

    /**
     * Draws the blended view off-screen at a fixed 1920 size. Because the view is never attached
     * to a window, it must be measured and laid out exactly before draw() can produce anything.
     */
    private fun renderComposite(): Bitmap {
        val ratio = origin.width * 1f / origin.height
        // The rounded value is scaled by 1920/1080, truncated and then doubled. For example, an
        // input of 6 gives 10.67, truncated to 10, so the margin is 20 and displaySize is 1940.
        val margin = (2.toRoundedInt() * 1920f / 1080).toInt() * 2
        val displaySize = 1920 + margin
        val view = DisplayAiBodyResultView.factory.create(this, 1920, ratio)
        view.blend(origin, result, ratio)
        view.layoutParams = ViewGroup.LayoutParams(1920, 1920)
        view.measure(
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
        )
        view.layout(0, 0, 1920, 1920)

        val rect1 = Rect(0, 0, displaySize, displaySize)
        // The bitmap is sized from the rectangle the view returns for the enlarged square, plus
        // one margin.
        val rect2 = view.mapRect(rect1)
        val bitmap = Bitmap.createBitmap(
            rect2.width() + margin,
            rect2.height() + margin,
            Bitmap.Config.ARGB_8888,
        )
        val canvas = Canvas(bitmap)
        // -0x1 is opaque white (0xFFFFFFFF), so any area the view does not cover stays white in
        // the JPEG.
        canvas.drawColor(-0x1)
        canvas.save()
        // Shifts drawing so the mapped rectangle's top-left corner lands at (margin, margin).
        canvas.translate(-rect2.left.toFloat() + margin, -rect2.top.toFloat() + margin)
        view.draw(canvas)
        canvas.restore()
        return bitmap
    }

    private suspend fun shareResult() {
        loadingDialog.showLoading()
        val path = resolveResultPath()
        loadingDialog.dismiss()
        // The throttle is checked only after the path has been resolved, so a blocked tap still
        // does the export work.
        if (ClickThrottle.isClickAllowed()) {
            ShareHelper(this).shareImageFile(path)
        }
    }

    private suspend fun observeResults() {
        // Collection stops when the activity stops and restarts on start, and each restart applies
        // the current mode to the views again.
        lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            viewModel.modeFlow
                .onEach { setViewMode(it) }
                .launchIn(this)
        }
    }

    private fun showResultView() {
        val ratio = origin.width * 1f / origin.height
        val view = DisplayAiBodyResultView.factory
            .create(this, DebugViewHelper.getScreenWidth(), ratio)
        resultView = view
        view.blend(origin, result, ratio)
        binding.contentLayout.addView(
            view, ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT,
            )
        )
    }

    private fun onOriginalClick(v: View) {
        viewModel.mode = 0
    }

    private fun onResultClick(v: View) {
        viewModel.mode = 1
    }

    private fun setViewMode(mode: Int) {
        binding.subtitleText.isSelected = mode == 0
        binding.titleText.isSelected = mode == 1
        binding.resultImg.isVisible = mode == 0
        // isInvisible keeps the blended view in the layout while it is hidden, so its size does
        // not change between modes.
        resultView?.isInvisible = mode == 0
    }

    override fun onAdmobNoLoad() {
        binding.resultLayout.isGone = true
    }

    override fun onAdmobLoadSuc() {
        binding.resultLayout.isVisible = true
    }
}
