/*
 * Shows the finished result of a toon-style task, found by the project id in the launch intent,
 * with the result image, the source image for comparison and a horizontal list of other styles.
 * onCreate loads the task first and stops setup if none is found, because every later setup step
 * reads the lateinit task. Clicks and style picks are passed to AiToonResultVM. The view model
 * answers through two LiveData streams: result fills the style list, and events becomes dialogs,
 * loading states or navigation. The activity also supplies the ai_toon prompt as an AiCardProvider
 * and shows or hides its bottom bar depending on whether the ad loaded.
 */
package com.welnolix.perfectme.activity.ai.aitoon

import com.welnolix.perfectme.ai.board.AiBoardChecker
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import activity.guard.ActivityGuard
import activity.guard.AdListener
import app.attribute.Flags
import app.util6.RecyclerViewUtils
import com.welnolix.perfectme.R
import com.welnolix.perfectme.activity.MainActivity
import com.welnolix.perfectme.activity.ai.aiprofile.AiRecentTaskActivity
import com.welnolix.perfectme.adapter.ai.AiToonResultStyleAdapter
import com.welnolix.perfectme.ai.AiTaskStore
import com.welnolix.perfectme.ai.toon.AiToonRepository
import com.welnolix.perfectme.ai.toon.AiToonTracker
import com.welnolix.perfectme.ai.toon.ToonManager
import com.welnolix.perfectme.ai.toon.viewmodel.AiToonResultVM
import com.welnolix.perfectme.bean.ai.AiToonResultEvent
import com.welnolix.perfectme.bean.ai.prj.AiToonPrj
import com.welnolix.perfectme.bean.ai.style.AiToonStyle
import com.welnolix.perfectme.databinding.ActivityAiToonResultBinding
import com.welnolix.perfectme.dialog.AiLoginTipDialog
import com.welnolix.perfectme.dialog.ConfirmDialog
import com.welnolix.perfectme.dialog.LoadingDialog
import com.welnolix.perfectme.dialog.aicard.AiCardDialog
import com.welnolix.perfectme.dialog.aicard.AiCardProvider
import com.welnolix.perfectme.dialog.aitoon.ToonStyleDialog
import com.welnolix.perfectme.helper.AiStateChecker
import com.welnolix.perfectme.ktutil.toRoundedInt
import com.welnolix.perfectme.manager.EnterEditManager
import com.welnolix.video.activity.BasicsAdActivity
import com.bumptech.glide.Glide
import com.prilaren.serviceapi.bean.response.BoardContentBean
import kotlinx.coroutines.launch

class AiToonResultActivity : BasicsAdActivity(), AiCardProvider {

    companion object {
        private const val PROJ_ID = "projId"

        /**
         * Puts projId under the PROJ_ID key; loadTaskFromIntent reads it back with -1 as the
         * default when the extra is absent.
         */
        fun start(context: Context, projId: Long) {
            Intent(context, AiToonResultActivity::class.java).apply {
                putExtra(PROJ_ID, projId)
            }.also { context.startActivity(it) }
        }
    }

    private lateinit var binding: ActivityAiToonResultBinding
    private val viewModel: AiToonResultVM by viewModels()

    /**
     * Set only in loadTaskFromIntent when a project is found; reading it before that assignment
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var task: AiToonPrj
    private lateinit var adapter: AiToonResultStyleAdapter
    /**
     * Nullable copy of the lookup result, so onCreate can test whether it succeeded without
     * touching the lateinit task.
     */
    private var loadedProject: AiToonPrj? = null
    /**
     * Held so a repeated show request reuses the open dialog instead of stacking another; cleared
     * on dismiss so the next show creates a fresh one.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * Latest preview dialog, kept so a later hide event can dismiss it.
     */
    private var previewDialog: ToonStyleDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAiToonResultBinding.inflate(layoutInflater)
        setContentView(binding.root)
        loadTaskFromIntent()
        // finish() has already been called in this case; returning keeps the remaining steps from
        // reading the unset task.
        if (loadedProject == null) return

        trackStyleUse()
        setupCompareTouch()
        loadImages()
        bindClickListeners()
        setupStyleList()
        setupObservers()
        showGuideDialog()
    }

    private fun loadTaskFromIntent() {
        val taskId = intent.getLongExtra(PROJ_ID, -1)
        // A null lookup closes the activity instead of showing an empty page.
        loadedProject = ToonManager.findTaskById(taskId)
        val loadedTask = loadedProject
        if (loadedTask != null) {
            task = loadedTask
            ToonManager.dismissTask(loadedTask.id)
        } else {
            finish()
        }
    }

    private fun trackStyleUse() {
        val tracker = AiToonTracker
        tracker.trackEnter()
        // The tracking call depends on where the style was picked; either way it is keyed by the
        // task's styleID.
        if (task.fromMoreStyle) {
            tracker.trackStyleSavePage(task.styleID)
        } else {
            tracker.trackStyleClickSavePage(task.styleID)
        }
    }

    // Touch and hold swaps the result image for the intermediate images.
    private fun setupCompareTouch() {
        // The two touch handlers are installed only when these flag values are equal; otherwise
        // both helper views keep their layout visibility and handle no touches.
        if (Flags.INTEGER_DEFAULT == Flags.INTEGER_TRUE) {
            binding.emptyText.visibility = View.VISIBLE
            binding.titleText.visibility = View.VISIBLE
            binding.emptyText.setOnTouchListener { _, event ->
                when (event.action) {
                    // While the view is pressed, the result view shows a temp file stored for this
                    // task id; releasing or cancelling restores the result image.
                    MotionEvent.ACTION_DOWN -> Glide.with(binding.root)
                        .load(AiTaskStore.getTempFilePath(task.id, "tmpppp.jpg"))
                        .into(binding.closeButton)
                    MotionEvent.ACTION_UP,
                    MotionEvent.ACTION_CANCEL -> Glide.with(binding.root)
                        .load(task.resultInfo.imgPath)
                        .into(binding.closeButton)
                }
                // Returning true consumes DOWN, so this view goes on to receive the matching UP or
                // CANCEL that restores the image.
                true
            }
            binding.titleText.setOnTouchListener { _, event ->
                when (event.action) {
                    // This view previews a file named after the result path plus a suffix, e.g.
                    // result.png becomes result.png_downloaded.jpg.
                    MotionEvent.ACTION_DOWN -> Glide.with(binding.root)
                        .load("${task.resultInfo.imgPath}_downloaded.jpg")
                        .into(binding.closeButton)
                    MotionEvent.ACTION_UP,
                    MotionEvent.ACTION_CANCEL -> Glide.with(binding.root)
                        .load(task.resultInfo.imgPath)
                        .into(binding.closeButton)
                }
                true
            }
        }
    }

    private fun loadImages() {
        // The style name is fetched in a lifecycle-bound coroutine, which is cancelled if the
        // activity is destroyed first; a null name leaves the title text unchanged.
        lifecycleScope.launch {
            val title = AiToonRepository.getStyleName(task.styleID)
            if (title != null) {
                binding.countText.text = title
            }
        }
        // closeButton holds the result image and deleteButton holds the source image;
        // setCompareMode switches which of the two is visible.
        Glide.with(this)
            .load(task.resultInfo.imgPath)
            .into(binding.closeButton)
        Glide.with(this)
            .load(task.srcPath)
            .into(binding.deleteButton)
        RecyclerViewUtils.setRoundedOutline(binding.deleteButton, 18f.toRoundedInt())
        RecyclerViewUtils.setRoundedOutline(binding.closeButton, 18f.toRoundedInt())
    }

    private fun bindClickListeners() {
        // Back goes to the recent-task list for ai_toon rather than to the previous screen;
        // onBackPressed does the same, so both exits agree.
        binding.backButton.setOnClickListener {
            AiRecentTaskActivity.start(this, "ai_toon")
            finish()
        }
        binding.saveButton.setOnClickListener {
            MainActivity.relaunch(this)
            finish()
        }
        binding.menuThird.setOnClickListener { viewModel.startSaveCheck() }
        binding.menuFourth.setOnClickListener { viewModel.shareImage(this) }
        binding.menuFirst.setOnClickListener { viewModel.openEditor(this) }
        binding.menuSecond.setOnClickListener { viewModel.onPhotoRequested(this) }
        // Holding this button shows the source image in place of the result, and lifting or
        // cancelling restores it; consuming the touch keeps click handling on this view from
        // running.
        binding.shareButton.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> setCompareMode(true)
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> setCompareMode(false)
            }
            true
        }
    }

    private fun setupStyleList() {
        // Each tapped style is passed to the view model together with this activity.
        adapter = AiToonResultStyleAdapter { style ->
            viewModel.selectStyle(this, style)
        }
        binding.taskList.adapter = adapter
        binding.taskList.layoutManager = LinearLayoutManager(
            this,
            RecyclerView.HORIZONTAL,
            false
        )
    }

    private fun setupObservers() {
        observeState()
        observeEvents()
        // Both observers are attached before the project is handed over, so whatever bindProject
        // posts is observed from the start.
        viewModel.bindProject(task)
    }

    private fun observeState() {
        viewModel.result.observe(this) { result ->
            adapter.setItems(result.styles)
        }
    }

    private fun observeEvents() {
        // Each event maps to one UI action. ToPhoto and ToProcess finish this activity after
        // starting the next step, and Verify calls viewModel.onStop() whatever the check's
        // outcome.
        viewModel.events.observe(this) { event ->
            when (event) {
                is AiToonResultEvent.ShowPreviewDialog -> {
                    showPreviewDialog(event.show, event.style)
                }
                is AiToonResultEvent.ShowSavedSucToastEvent -> {
                    setSavedToastVisible(event.show)
                }
                is AiToonResultEvent.ShowLoadingEvent -> {
                    setLoadingVisible(event.show, event.quick)
                }
                is AiToonResultEvent.ToPhoto -> toPhotoPage()
                is AiToonResultEvent.ToPurchase -> toPurchasePage()
                is AiToonResultEvent.ToProcess -> toProcessPage(event.id)
                AiToonResultEvent.LoginDialog -> showLoginDialog()
                is AiToonResultEvent.ShowBoard -> showBoardDialog(event.boardInfo)
                AiToonResultEvent.Verify -> verify { viewModel.onStop() }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The shared EnterEditManager is bound on every resume and cleared in onDestroy, so
        // toPhotoPage's enterEdit call runs while this activity is bound.
        EnterEditManager.getInstance().bindActivity(this)
    }

    override fun onBackPressed() {
        AiRecentTaskActivity.start(this, "ai_toon")
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        EnterEditManager.getInstance().clearActivity(this)
    }

    private fun showGuideDialog() {
        // Checks board content for the talletor key; the view model's onResume runs from the
        // checker's callback.
        AiBoardChecker.check(this, "talletor") { viewModel.onResume() }
    }

    private fun showPreviewDialog(show: Boolean, style: AiToonStyle?) {
        // A show event drops the old reference first, so an event with a null style leaves nothing
        // to dismiss. A hide event dismisses only the most recent dialog.
        if (show) {
            previewDialog = null
            style ?: return
            ToonStyleDialog(this, style, true).apply {
                setConfirmListener(object : ToonStyleDialog.ConfirmListener {
                    override fun onConfirm() {
                        // Confirming calls applySelectedStyle on the view model; the dialog's
                        // style is not passed back.
                        this@AiToonResultActivity.viewModel.applySelectedStyle()
                    }
                })
                previewDialog = this
                show()
            }
            return
        }
        previewDialog?.dismiss()
    }

    private fun setSavedToastVisible(show: Boolean) {
        // INVISIBLE rather than GONE keeps the hint's space in the layout, so nearby views do not
        // shift.
        binding.hintText.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

    private fun showBoardDialog(info: BoardContentBean) {
        // The confirm callback is empty. The cancel label is the app's OK string and the confirm
        // label comes from the board content.
        ConfirmDialog(
            this,
            info.title,
            info.generateContent()
        ) { }.apply {
            setCancelText(context.getString(R.string.ok))
            setConfirmText(info.btnText)
        }.show()
    }

    private fun showLoginDialog() {
        // Sign-in opens only when the prompt is confirmed; declining leaves the user on this
        // screen.
        AiLoginTipDialog(this, 3) { _, confirm ->
            if (confirm) openLogin()
        }.show()
    }

    private fun openLogin() {
        AiStateChecker.signIn(this)
    }

    private fun toPhotoPage() {
        // Sets the shared picker to a single image before entering edit with 67 and the task's
        // style id, then closes this screen.
        EnterEditManager.getInstance().setMediaImageOnly()
        EnterEditManager.getInstance().setMultiSelect(false)
        EnterEditManager.getInstance().enterEdit(
            67,
            task.styleID,
            false
        )
        finish()
    }

    private fun toProcessPage(id: Long) {
        AiToonProcessActivity.start(this, id)
        finish()
    }

    private fun toPurchasePage() {
        AiCardDialog.show(this)
    }

    /**
     * A show request while a dialog is already held does nothing, so the quick flag matters only
     * on the first request: quick shows at once, otherwise showDelayed is used.
     */
    fun setLoadingVisible(show: Boolean, quick: Boolean) {
        if (show) {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog(this, false).apply {
                    if (quick) show() else showDelayed()
                }
            }
            return
        }
        loadingDialog?.apply {
            dismiss()
            loadingDialog = null
        }
    }

    fun setCompareMode(show: Boolean) {
        if (show) {
            binding.closeButton.visibility = View.INVISIBLE
            binding.deleteButton.visibility = View.VISIBLE
            return
        }
        binding.deleteButton.visibility = View.INVISIBLE
        binding.closeButton.visibility = View.VISIBLE
    }

    /**
     * Gives the card dialog the ai_toon key, the same key used for the recent-task list.
     */
    override fun getPrompt(): String {
        return "ai_toon"
    }

    /**
     * The bottom bar and overlay become visible only once the ad loads.
     */
    override fun onAdmobLoadSuc() {
        binding.bottomBar.visibility = View.VISIBLE
        binding.overlayView.visibility = View.VISIBLE
    }

    override fun onAdmobNoLoad() {
        // GONE removes both views from the layout when no ad loads.
        binding.bottomBar.visibility = View.GONE
        binding.overlayView.visibility = View.GONE
    }

    /**
     * Shows the quick loading dialog, then asks ActivityGuard for a result; success and preload
     * both pass true to the callback, and failure passes false.
     */
    private fun verify(callback: (Boolean) -> Unit) {
        setLoadingVisible(true, true)
        ActivityGuard.request(
            this@AiToonResultActivity,
            object : AdListener {
                override fun onSuccess(appId: String, adId: String, isSameApp: Boolean) {
                    callback(true)
                }

                override fun onFailed(appId: String, adId: String, isSameApp: Boolean) {
                    callback(false)
                }

                override fun onPreload(appId: String, adId: String) {
                    callback(true)
                }
            }
        )
    }
}
