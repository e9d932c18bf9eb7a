/*
 * Shows the result of one AI selfie project, found through SelfieTaskManager by the projId extra,
 * and offers saving, sharing, editing, picking a photo and trying other styles. onCreate resolves
 * the project into task, then setupViews loads the result bitmap off the main thread to size the
 * preview and starts collectors for the style name and the style list. Button clicks log a
 * tracking event and pass the action to AiSelfieResultVM, which answers through eventView;
 * observeState turns each UiEvent into a dialog, a loading state, a saved hint or navigation. The
 * task must be assigned before setupViews runs, since nearly every handler reads it.
 */
package com.welnolix.perfectme.activity.ai.selfie

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import androidx.activity.viewModels
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.welnolix.perfectme.activity.MainActivity
import com.welnolix.perfectme.adapter.ai.AiSelfieResultStyleAdapter
import com.welnolix.perfectme.ai.selfie.AiSelfieRepository
import com.welnolix.perfectme.ai.selfie.AiSelfieTracker
import com.welnolix.perfectme.ai.selfie.SelfieTaskManager
import com.welnolix.perfectme.ai.selfie.vm.AiSelfieResultVM
import com.welnolix.perfectme.bean.ai.AiSelfieStyle
import com.welnolix.perfectme.bean.ai.prj.AiSelfiePrj
import com.welnolix.perfectme.databinding.ActivityAiToonResultBinding
import com.welnolix.perfectme.dialog.AiLoginTipDialog
import com.welnolix.perfectme.dialog.LoadingDialog
import com.welnolix.perfectme.dialog.LottieLoadingOverlay
import com.welnolix.perfectme.dialog.aicard.AiCardDialog
import com.welnolix.perfectme.dialog.aicard.AiCardProvider
import com.welnolix.perfectme.dialog.aitoon.SelfieStyleDialog
import com.welnolix.perfectme.helper.AiStateChecker
import com.welnolix.perfectme.ktutil.isUsable
import com.welnolix.perfectme.ktutil.lazyNone
import com.welnolix.perfectme.ktutil.recycleBitmap
import com.welnolix.perfectme.ktutil.toRoundedInt
import com.welnolix.perfectme.manager.EnterEditManager
import com.welnolix.perfectme.util.BitmapUtil
import com.welnolix.video.activity.BasicsAdActivity
import com.bumptech.glide.Glide
import app.livedata.UiEvent
import activity.guard.ActivityGuard
import activity.guard.AdListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.util6.ViewUtil

class AiSelfieResultActivity : BasicsAdActivity(), AiCardProvider {
    private lateinit var binding: ActivityAiToonResultBinding
    private val viewModel by viewModels<AiSelfieResultVM>()
    private lateinit var task: AiSelfiePrj
    private var styleDialog: SelfieStyleDialog? = null
    private var loadingDialog: LoadingDialog? = null
    /**
     * Built on first use; its click callback forwards the tapped style to the view model.
     */
    private val adapter by lazyNone {
        AiSelfieResultStyleAdapter(this::onStyleClick)
    }

    companion object Starter {
        /**
         * The id travels as the "projId" extra, which onCreate reads back with -1 as the default
         * when it is absent.
         */
        fun start(context: Context, projId: Long) {
            val intent = Intent(context, AiSelfieResultActivity::class.java)
            context.startActivity(intent.apply {
                putExtra("projId", projId)
            })
        }
    }

    override fun getPrompt(): String = "ai_selfie"

    /**
     * The bottom bar and the overlay are shown only after an ad has loaded and hidden when none
     * loads.
     */
    override fun onAdmobLoadSuc() {
        binding.bottomBar.isVisible = true
        binding.overlayView.isVisible = true
    }

    override fun onAdmobNoLoad() {
        binding.bottomBar.isVisible = false
        binding.overlayView.isVisible = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityAiToonResultBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)

        val projId = intent.getLongExtra("projId", -1)
        val prj = SelfieTaskManager.findProject(projId)
        // The task is assigned only for a found project; otherwise the activity finishes and
        // returns before any view setup that reads it.
        if (prj != null) {
            task = prj
        }
        if (prj == null) {
            finish()
            return
        }

        SelfieTaskManager.markDotShown(prj.id)

        AiSelfieTracker.trackEvent("点击风格_${prj.styleId}_进保存页")
        AiSelfieTracker.trackEvent("保存页_进入")

        setupViews()

        lifecycle.addObserver(EnterEditManager.getInstance().lifecycleObserver)

        // The same result check runs again from onSaveClick.
        viewModel.checkResultImage()
    }

    private fun setupViews() {
        ViewUtil.setRoundedOutline(binding.deleteButton, 18f.toRoundedInt())
        ViewUtil.setRoundedOutline(binding.closeButton, 18f.toRoundedInt())
        // Kept invisible until showPreview has sized it, so it stays hidden if the image path is
        // empty or the bitmap cannot be used.
        binding.container.visibility = View.INVISIBLE

        lifecycleScope.launch(Dispatchers.IO) {
            val uri = task.resultInfo.imgPath
            if (uri.isEmpty()) return@launch
            val bitmap = BitmapUtil.loadBitmap(uri)
            if (!bitmap.isUsable()) return@launch
            launch(Dispatchers.Main) {
                // Posting to a view delays showPreview until after a layout pass, so the width and
                // height it reads from closeButton are measured values rather than zero.
                binding.divider.post {
                    showPreview(bitmap)
                }
            }
        }

        lifecycleScope.launch {
            // Collects for as long as the lifecycle scope is active, so each new emission of the
            // style list updates the label for the project's style.
            AiSelfieRepository.stylesFlow.collect {
                it.forEach { style ->
                    if (style.id == task.styleId) {
                        binding.countText.text = style.name.localize()
                    }
                }
            }
        }

        binding.saveButton.setOnClickListener(this::onHomeClick)
        binding.backButton.setOnClickListener(this::onBackClick)
        binding.menuThird.setOnClickListener(this::onSaveClick)
        binding.menuFourth.setOnClickListener(this::onShareClick)
        binding.menuFirst.setOnClickListener(this::onEditClick)
        binding.menuSecond.setOnClickListener(this::onPickClick)
        // The touch listener lets the user hold to compare the result with the source photo.
        binding.shareButton.setOnTouchListener(this::onPreviewTouch)

        setupMoreStyles()
        observeState()
    }

    private fun setupMoreStyles() {
        binding.taskList.visibility = View.INVISIBLE
        binding.tipText.visibility = View.INVISIBLE

        binding.taskList.adapter = adapter
        binding.taskList.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        lifecycleScope.launch {
            viewModel.styleFlow.collect { styles ->
                adapter.items = styles
                // The list and its tip are shown or hidden together and stay invisible while the
                // list is empty.
                binding.taskList.visibility = if (styles.isEmpty()) View.INVISIBLE else View.VISIBLE
                binding.tipText.visibility =
                    if (styles.isEmpty()) View.INVISIBLE else View.VISIBLE
            }
        }
    }

    /**
     * The field is cleared so a later showStyle starts with no stale reference.
     */
    private fun dismissStyleDialog() {
        styleDialog?.dismiss()
        styleDialog = null
    }

    private fun onStyleClick(style: AiSelfieStyle) {
        viewModel.showMoreStyles(this, style)
    }

    private fun onHomeClick(view: View) {
        MainActivity.relaunch(this)
        finish()
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onSaveClick(view: View) {
        AiSelfieTracker.trackEvent("保存页_保存")
        task.taskFromEvent?.also {
            AiSelfieTracker.trackEvent("${it}_${task.styleId}_保存")
        }
        viewModel.checkResultImage()
    }

    private fun onShareClick(view: View) {
        AiSelfieTracker.trackEvent("保存页_分享")
        viewModel.shareImage(this)
    }

    private fun onEditClick(view: View) {
        AiSelfieTracker.trackEvent("保存页_编辑")
        viewModel.openEditor(this)
    }

    private fun onPickClick(view: View) {
        AiSelfieTracker.trackEvent("保存页_选图")
        viewModel.requestTalleTor(this)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun onPreviewTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> setPressedHint(true)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> setPressedHint(false)
        }
        return true
    }

    private fun observeState() {
        // The view model receives the task before the event observer is registered.
        viewModel.prjState = task
        viewModel.eventView.observe(this) { event ->
            when (event) {
                is UiEvent.PreviewDialog -> {
                    // A hide request, or a show request with no style, closes any open style
                    // dialog.
                    if (!event.show || event.style == null) {
                        dismissStyleDialog()
                    } else {
                        showStyle(event.style)
                    }
                }

                is UiEvent.SavedToast -> setSavedTagVisible(event.show)

                is UiEvent.LoadingEvent -> showLoading(event.show, event.quick)
                is UiEvent.Clear -> onClear()
                is UiEvent.Nothing -> openCardDialog()
                UiEvent.Reset -> showLoginTip()
                UiEvent.Noop -> guardRequest { viewModel.release() }
            }
        }
    }

    private fun showLoginTip() {
        // The sign-in request starts only when the dialog's callback reports that the user chose
        // to sign in.
        AiLoginTipDialog(this, 3) { _, shouldSignIn ->
            if (shouldSignIn) {
                signIn()
            }
        }.show()
    }

    private fun signIn() {
        AiStateChecker.requestCredential(this)
    }

    private fun showStyle(style: AiSelfieStyle) {
        val dialog = SelfieStyleDialog(this, style, true)
        // On submit, a loading overlay covers the screen while the style screen is started for
        // this project and the chosen style, and is hidden when that call returns.
        dialog.setSubmitCallback {
            val mask = LottieLoadingOverlay(this)
            mask.show()
            lifecycleScope.launch {
                AiSelfieStyleActivity.startForGroup(this@AiSelfieResultActivity, task.id, style.id)
                mask.hide()
            }
        }
        dialog.show()
        // Kept so dismissStyleDialog can close it when a later PreviewDialog event asks for that.
        styleDialog = dialog
    }

    private fun setSavedTagVisible(show: Boolean) {
        // Logs a tracking event keyed by the project's style id, whether the hint is being shown
        // or hidden.
        AiSelfieTracker.trackEvent("点击风格_${task.styleId}_保存")
        binding.hintText.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

    private fun guardRequest(callback: (Boolean) -> Unit) {
        // Opens a quick loading dialog before the ActivityGuard request is made.
        showLoading(true, true)
        ActivityGuard.request(this, object : AdListener {

        })
    }

    private fun onClear() {
        EnterEditManager.getInstance().setMediaImageOnly()
        EnterEditManager.getInstance().setMultiSelect(false)
        lifecycleScope.launch {
            // Sets editing to single-select media images, then waits for a style list that holds
            // the project's style and opens the editor with it before finishing.
            AiSelfieRepository.stylesFlow.collect { styles ->
                styles.find { it.id == task.styleId }?.let {
                    EnterEditManager.getInstance().enterEdit(70, it.id, false)
                    finish()
                }
            }
        }
    }

    private fun openCardDialog() {
        AiCardDialog.show(this)
    }

    // Fits the preview container to the bitmap's aspect ratio inside the result view.
    private fun showPreview(bitmap: Bitmap) {
        // The container is fitted to the bitmap's aspect ratio within closeButton's measured size.
        // With a 1000x800 view (ratio 1.25) and a 1600x900 bitmap (1.78), width is the limit,
        // giving 1000 by 1000/1.78 = 562 after toInt truncation. With a 600x800 bitmap (0.75),
        // height is the limit, giving 800*0.75 = 600 by 800.
        val halfWidth = binding.closeButton.width
        val halfHeight = binding.closeButton.height
        val width = bitmap.width
        val height = bitmap.height

        val ratio = width * 1f / height

        val ratioH = (halfWidth * 1f) / (halfHeight * 1f)
        val (finalWidth, finalHeight) = if (ratioH <= ratio) {
            halfWidth to (halfWidth / ratio)
        } else {
            (halfHeight * ratio) to halfHeight
        }

        val layoutParams = binding.container.layoutParams
        layoutParams.width = finalWidth.toInt()
        layoutParams.height = finalHeight.toInt()
        binding.container.layoutParams = layoutParams
        binding.container.visibility = View.VISIBLE
        // The bitmap is used only to measure, so it is recycled once the size is set;
        // loadPreviewImages then loads both images from their file paths.
        bitmap.recycleBitmap()

        // Posted so the images load after the container's new size has been laid out.
        binding.container.post { loadPreviewImages() }
    }

    private fun loadPreviewImages() {
        // closeButton shows the result image and deleteButton the source photo; setPressedHint
        // swaps between these two views.
        Glide.with(this).load(task.resultInfo.imgPath).into(binding.closeButton)
        Glide.with(this).load(task.srcPath).into(binding.deleteButton)
    }

    fun showLoading(show: Boolean, quick: Boolean) {
        // A new dialog is made only when none is open, so repeated show requests do not stack
        // dialogs. quick selects show() over showLoading().
        if (show) {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog(this, false)
                if (quick) {
                    loadingDialog?.show()
                } else {
                    loadingDialog?.showLoading()
                }
            }
        } else {
            // Dismisses and clears the field, so the next show request builds a new dialog.
            loadingDialog?.dismiss()
            loadingDialog = null
        }
    }

    fun setPressedHint(show: Boolean) {
        // While pressed, the source photo in deleteButton replaces the result in closeButton;
        // releasing restores the result.
        if (show) {
            binding.closeButton.visibility = View.INVISIBLE
            binding.deleteButton.visibility = View.VISIBLE
        } else {
            binding.deleteButton.visibility = View.INVISIBLE
            binding.closeButton.visibility = View.VISIBLE
        }
    }
}
