/*
 * Shows the result of the AI hairstyle step and lets the user save, edit or share it. The original
 * and result bitmaps are taken from HairCache in onCreate, and the activity finishes if either is
 * missing. Two display modes held in the view model switch between the plain result image (mode 0)
 * and a comparison view built from both bitmaps (mode 1). Save, edit and share all go through
 * ensureResultFile, which writes the bitmap for the current mode to a JPEG in a shared temp
 * directory once and then reuses that path.
 */
package com.welnolix.perfectme.activity.ai.hair

import analytics.events.EventLogger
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
import app.util7.ClickThrottle
import com.welnolix.perfectme.R
import com.welnolix.perfectme.activity.MainActivity
import com.welnolix.perfectme.ai.body.vm.AiBodyResVM
import com.welnolix.perfectme.ai.hair.HairCache
import com.welnolix.perfectme.databinding.ActivityAiBodyResBinding
import com.welnolix.perfectme.dialog.LoadingDialog
import com.welnolix.perfectme.helper.media.MediaImportHelper
import com.welnolix.perfectme.ktutil.flow.clickableFlow
import com.welnolix.perfectme.ktutil.flow.collectWithLifecycle
import com.welnolix.perfectme.ktutil.lazyNone
import com.welnolix.perfectme.ktutil.recycleBitmap
import com.welnolix.perfectme.ktutil.toRoundedInt
import com.welnolix.perfectme.manager.EnterEditManager
import com.welnolix.perfectme.util.BitmapUtil
import com.welnolix.perfectme.view.DisplayAiBodyResultView
import com.welnolix.photo.model.PhotoMedia
import com.welnolix.video.activity.BasicsAdActivity
import java.io.File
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

class AiHairResActivity : BasicsAdActivity() {

    private lateinit var binding: ActivityAiBodyResBinding
    private lateinit var originBitmap: Bitmap
    private lateinit var resultBitmap: Bitmap

    private var resultView: DisplayAiBodyResultView? = null

    private val viewModel by viewModels<AiBodyResVM>()

    // Exported file path per display mode, reused while the file still exists
    private val savedPaths = arrayOfNulls<String>(2)

    // Renders the comparison view off-screen at 1920px and copies it onto a white canvas with a margin
    private fun createResultBitmap(): Bitmap {
        // Only the pixel size matters here; the view is laid out at a fixed 1920px square no
        // matter how large the source is.
        val originBm = originBitmap
        val viewAspectRatio = originBm.width * 1f / originBm.height
        // Margin on each side: 2.toRoundedInt() is scaled by 1920/1080, truncated, then doubled;
        // if toRoundedInt gave 6, that is 10.67, so 10, then 20.
        val padding = (2.toRoundedInt() * 1920f / 1080).toInt() * 2
        val viewWidth = padding + 1920
        val resultView = DisplayAiBodyResultView.factory.create(this, 1920, viewAspectRatio)
        resultView.blend(originBm, resultBitmap, viewAspectRatio)
        resultView.layoutParams = ViewGroup.LayoutParams(1920, 1920)
        val measureSpec = View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)
        // The view is never attached to a window, so it has to be measured and laid out by hand
        // before draw produces anything.
        resultView.measure(measureSpec, measureSpec)
        resultView.layout(0, 0, 1920, 1920)
        val rect = resultView.mapRect(Rect(0, 0, viewWidth, viewWidth))

        // The bitmap is the mapped content area plus one padding, and it is filled white before
        // drawing.
        val exportBitmap = Bitmap.createBitmap(rect.width() + padding, rect.height() + padding, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(exportBitmap)
        canvas.drawColor(Color.WHITE)
        canvas.save()
        // The shift puts the top-left corner of the mapped rect at (padding, padding) in the
        // export bitmap.
        canvas.translate(padding.toFloat() - rect.left, padding.toFloat() - rect.top)
        resultView.draw(canvas)
        canvas.restore()
        return exportBitmap
    }

    /**
     * Mode 1 exports the composed comparison and any other mode exports the raw result; the bitmap
     * is built on the calling thread and only the JPEG write runs on IO. Returns target on
     * success, or null if the write fails.
     */
    private suspend fun exportResult(type: Int, target: String): String? {
        val bitmap = if (type == 1) {
            createResultBitmap()
        } else {
            resultBitmap
        }
        return withContext(Dispatchers.IO) {
            if (FileUtils.saveJpegFile(bitmap, target)) {
                target
            } else {
                null
            }
        }
    }

    /**
     * The mode is used as an index into savedPaths, so it must be 0 or 1. A path is remembered
     * only once its file exists, so a failed export is retried on the next call. A cached file
     * that was deleted, for example by clearCache, is written again to the same path.
     */
    private suspend fun ensureResultFile(): String? {
        val type = viewModel.mode
        var path = savedPaths[type] ?: createTempFile().absolutePath
        val file = File(path)
        if (!file.exists()) {
            path = exportResult(type, path) ?: return null
        }
        if (file.exists()) {
            savedPaths[type] = path
        }
        return path
    }

    /**
     * Both lateinit bitmaps are set only when this returns true, and every later step depends on
     * them. On failure it shows the low-memory toast and finishes instead.
     */
    private fun loadResults(): Boolean {
        val onFail = {
            ToastUtil.showRes(R.string.low_memory_via_body)
            finish()
        }
        val bitmap = HairCache.bitmap
        if (bitmap == null) {
            onFail()
            return false
        }
        originBitmap = bitmap
        val resultBm = HairCache.maskBitmap
        if (resultBm == null) {
            onFail()
            return false
        }
        resultBitmap = resultBm
        return true
    }

    private fun showResultView() {
        val viewAspectRatio = originBitmap.width * 1f / originBitmap.height

        // The on-screen view is sized to the screen width, which matches the square height that
        // bindClicks gives contentLayout.
        val resultView = DisplayAiBodyResultView.factory.create(this, DebugViewHelper.getScreenWidth(), viewAspectRatio)
        this.resultView = resultView
        resultView.blend(originBitmap, resultBitmap, viewAspectRatio)
        binding.contentLayout.addView(resultView, ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT
        ))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAiBodyResBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)
        // The EnterEditManager observer is added before init, so it is registered even when init
        // finishes the activity early.
        lifecycle.addObserver(EnterEditManager.getInstance().lifecycleObserver)

        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The temp directory is shared by every instance, so files exported earlier are dropped
        // here along with the recycled mask, unless the activity is being recreated.
        if (!isChangingConfigurations) {
            clearCache()
            HairCache.maskBitmap.recycleBitmap()
            HairCache.maskBitmap = null
        }
    }

    private fun init() {
        if (loadResults()) {
            bindClicks()
        }
    }

    private suspend fun observeState() {
        // Collection runs only while the activity is at least STARTED and restarts on each start,
        // so the UI is redrawn for the current mode after returning. This call suspends until the
        // lifecycle is destroyed.
        lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            viewModel.modeFlow.onEach {
                updateModeUi(it)
            }.launchIn(this)
        }
    }

    private fun updateModeUi(mode: Int) {
        // The two title texts act as tabs, and the selected one matches the mode.
        binding.subtitleText.isSelected = mode == 0
        binding.titleText.isSelected = mode == 1
        binding.resultImg.visibility = if (mode == 0) View.VISIBLE else View.GONE
        // In mode 0 the comparison view is made INVISIBLE rather than GONE, so it keeps its layout
        // under the plain image.
        resultView?.visibility = if (mode == 0) View.INVISIBLE else View.VISIBLE
    }

    private suspend fun sendToEditor() {
        loadingDialog.showLoading()
        val photoMedia = PhotoMedia().apply {
            mimeType = "image/"
            // This suspends while the JPEG may be written; the loading dialog covers the wait, and
            // the width and height come from the result bitmap.
            path = ensureResultFile()
            width = resultBitmap.width
            height = resultBitmap.height
        }
        loadingDialog.dismiss()
        MediaImportHelper(this).run {
            EnterEditManager.getInstance().setFunc(3, null)
            importMedia(photoMedia)
        }
    }

    private suspend fun saveAndNotify() {
        // The analytics event is logged before the work starts, so it is counted even when saving
        // fails.
        EventLogger.logEventPair("save_page", "AI换发型_处理成功_保存")
        loadingDialog.showLoading()
        val imagePath = ensureResultFile()
        val isSuc = withContext(Dispatchers.IO) {
            if (!imagePath.isNullOrEmpty()) {
                BitmapUtil.copyImageToGallery(imagePath)
            } else {
                null
            }
        }
        loadingDialog.dismiss()
        // The success toast appears only when the gallery copy returns a non-empty value. A failed
        // export or copy closes the dialog without any message.
        if (!isSuc.isNullOrEmpty()) {
            ToastUtil.showRes(R.string.successfully_save)
        }
    }

    private suspend fun saveAndShare() {
        loadingDialog.showLoading()
        val imagePath = ensureResultFile()
        loadingDialog.dismiss()
        // The throttle is checked only after the file is ready, so a blocked click still exports
        // and caches the file.
        if (!ClickThrottle.isClickAllowed()) return
        ShareHelper(this).shareImageFile(imagePath)
    }

    private fun bindClicks() {
        binding.firstImage.setOnClickListener { finish() }
        binding.thirdImage.setOnClickListener {
            MainActivity.relaunch(this)
            finish()
        }
        // These three actions suspend, so they use clickableFlow and are collected against the
        // activity lifecycle instead of plain listeners.
        binding.iconSave.clickableFlow { saveAndNotify() }.collectWithLifecycle(this)
        binding.iconEdit.clickableFlow { sendToEditor() }.collectWithLifecycle(this)
        binding.iconShare.clickableFlow { saveAndShare() }.collectWithLifecycle(this)
        binding.subtitleText.setOnClickListener {
            viewModel.mode = 0
        }
        binding.titleText.setOnClickListener {
            viewModel.mode = 1
        }
        val vwParams = binding.contentLayout.layoutParams
        // Setting the height to the screen width makes the content area square.
        vwParams.height = DebugViewHelper.getScreenWidth()
        binding.contentLayout.layoutParams = vwParams
        lifecycleScope.launch {
            binding.resultImg.setImageBitmap(resultBitmap)
            showResultView()
            // observeState is launched in a child coroutine because repeatOnLifecycle does not
            // return until destroy; the view is created first so updateModeUi can reach
            // resultView.
            launch {
                observeState()
            }
        }
    }

    override fun onAdmobLoadSuc() {
        binding.resultLayout.visibility = View.VISIBLE
    }

    override fun onAdmobNoLoad() {
        binding.resultLayout.visibility = View.GONE
    }

    private val loadingDialog by lazyNone { LoadingDialog(this) }

    companion object {
        /**
         * One directory shared by every instance. clearCache removes all of it, including paths
         * that another instance still holds in savedPaths.
         */
        private val cacheDir = DirectoryManager.getChildFile("ai_tmp/res")
        fun clearCache() {
            FileUtils.deleteRecursively(cacheDir)
        }

        fun start(context: Context) {
            context.startActivity(Intent(context, AiHairResActivity::class.java))
        }

        fun createTempFile(): File {
            // The name comes from the current millisecond in the shared cache directory.
            return File(cacheDir, "${System.currentTimeMillis()}.jpg")
        }
    }
}
