/*
 * Displays an AI profile project's results in a two-column staggered grid. init reads the project
 * id from the intent, and a missing project or null resList shows a toast and closes the screen.
 * Otherwise it registers observers, builds the list and binds clicks, and only then hands the
 * project to the view model. Clicks and back presses go to AiProfileResultActivityVM, which
 * answers with a page type and ViewEvents that this class turns into visibility changes, dialogs
 * and navigation.
 */
package com.welnolix.perfectme.activity.ai.aiprofile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.event.ViewEvent
import app.util7.DensityUtil
import app.util6.ToastUtil
import com.welnolix.perfectme.R
import com.welnolix.perfectme.adapter.ai.AiResultAdapter
import com.welnolix.perfectme.ai.aiprofile.AiProfileLogger
import com.welnolix.perfectme.ai.aiprofile.AiProfileRepository
import com.welnolix.perfectme.ai.aiprofile.AiProfileStyleStat
import com.welnolix.perfectme.ai.aiprofile.vm.AiProfileResultActivityVM
import com.welnolix.perfectme.bean.ai.prj.AiProfilePrj
import com.welnolix.perfectme.databinding.ActivityAiProfileResultBinding
import com.welnolix.perfectme.dialog.ConfirmDialog
import app.dialog.ProgressDialog
import com.welnolix.perfectme.sku.SkuManager
import com.welnolix.video.activity.BasicsActivity

class AiProfileResultActivity : BasicsActivity() {

    /**
     * viewModels() scopes the view model to this activity, so it outlives configuration changes.
     */
    private val viewModel: AiProfileResultActivityVM by viewModels()
    private lateinit var binding: ActivityAiProfileResultBinding
    private lateinit var aiPrj: AiProfilePrj
    private lateinit var adapter: AiResultAdapter

    /**
     * Non-null only while save progress is shown; it is created once per show and cleared on hide.
     */
    private var progressDialog: ProgressDialog? = null

    private fun bindClickListeners() {
        binding.line.setOnClickListener { viewModel.onUnlockVipClick(this) }
        binding.tvSecond.setOnClickListener { viewModel.onPreviewClick(this) }
        binding.tvFour.setOnClickListener {
            AiProfileLogger.logSaveAll(aiPrj)
            AiProfileStyleStat.saveProject(aiPrj, "保存")
            viewModel.startSave()
        }
        binding.ivFirst.setOnClickListener { viewModel.refreshPageState() }
    }

    private fun setupRecycler() {
        adapter = AiResultAdapter().apply {
            onItemClick = { viewModel.onResultItemClick(it) }
        }
        // GAP_HANDLING_NONE stops the manager from moving items to fill column gaps, and the null
        // item animator skips change animations when results update.
        StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL).apply {
            gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
            binding.rv.setHasFixedSize(true)
            binding.rv.itemAnimator = null
            binding.rv.adapter = adapter
            binding.rv.layoutManager = this
        }
    }

    private fun observeViewModel() {
        viewModel.observeProfile(this) { prj -> adapter.setResults(prj.resList) }
        // Type 1 shows the group and puts the re-create price on tvSecond. Type 2 hides the group
        // and tvSeven. Any other value only reveals the save button tvFour and gives the adapter
        // an 80dp footer so the last items are not hidden under it; contentLayout visibility is
        // left unchanged.
        viewModel.observePageType(this) { status ->
            when (status) {
                1 -> {
                    binding.contentLayout.visibility = View.VISIBLE
                    binding.group.visibility = View.VISIBLE
                    binding.tvSecond.text =
                        String.format(getString(R.string.recreate_btn), SkuManager.getAiProfileItem().price)
                    adapter.setLoaded(true)
                }

                2 -> {
                    binding.contentLayout.visibility = View.VISIBLE
                    binding.group.visibility = View.INVISIBLE
                    binding.tvSeven.visibility = View.GONE
                    binding.tvSecond.text = getString(R.string.apply_regenerate)
                    adapter.setLoaded(true)
                }

                else -> {
                    binding.tvFour.visibility = View.VISIBLE
                    adapter.footHeight = DensityUtil.dp(80f)
                }
            }
        }
        // BackEvent opens the recent-task list for "ai_profile" without finishing this screen,
        // while ExitEvent copies the project and moves on to processing.
        viewModel.observeEvent(this) { event ->
            when (event) {
                is ViewEvent.DetailShowEvent -> openPreview(event.index)
                is ViewEvent.CancelEvent -> finish()
                is ViewEvent.BackEvent -> AiRecentTaskActivity.start(this, "ai_profile")
                is ViewEvent.ConfirmEvent -> showConfirmDialog()
                is ViewEvent.ShowSavedSucToastEvent -> {
                    AiProfileLogger.logSaveAllSuccess(aiPrj)
                    binding.tvSix.visibility = if (event.show) View.VISIBLE else View.GONE
                }
                is ViewEvent.ShowSaveLoadingEvent -> updateProgressDialog(event.show, event.curCount, event.allCount)
                is ViewEvent.ExitEvent -> startProcessing()
            }
        }
    }

    private fun showConfirmDialog() {
        // dismissDialog is called only when the callback reports isExit as false; true does
        // nothing here.
        ConfirmDialog(this, getString(R.string.regenerate), getString(R.string.not_regenerate)) { isExit ->
            if (!isExit) viewModel.dismissDialog()
        }.apply {
            setConfirmText(getString(R.string.regenerate_btn))
            setCancelText(getString(R.string.give_up_btn))
        }.show()
    }

    private fun updateProgressDialog(isShow: Boolean, curCount: Int, allCount: Int) {
        if (isShow) {
            if (progressDialog == null) {
                progressDialog = ProgressDialog(this).apply { setCancelListener { viewModel.cancelSave(); true } }
                progressDialog?.show()
            }
            // Integer percent: 3 of 8 gives 300/8 = 37. maxOf keeps allCount 0 from dividing by
            // zero.
            progressDialog?.setProgress(curCount * 100 / maxOf(allCount, 1))
        } else {
            // Clearing the field makes the next show build a new dialog with a fresh cancel
            // listener.
            progressDialog?.let { it.dismiss(); progressDialog = null }
        }
    }

    private fun openPreview(index: Int) {
        AiProfileResultPreviewActivity.start(this, aiPrj.id, index)
    }

    private fun startProcessing() {
        // The copy's new id opens the processing screen with mode 2, and then this screen
        // finishes.
        AiProfileRepository.duplicateProject(aiPrj) { id ->
            AiProfileProcessActivity.start(this, id, 2)
            finish()
        }
    }

    private fun init() {
        // Defaults to -1 when the extra is absent; findProject then decides whether the screen can
        // open.
        val prjId = intent.getLongExtra("profile_prj_key", -1L)
        val project = AiProfileRepository.findProject(prjId)
        if (project == null || project.resList == null) {
            ToastUtil.showRes(R.string.project_damaged)
            finish()
            return
        }
        aiPrj = project
        // Runs only after the project passes validation.
        AiProfileRepository.dismissDot(prjId)
        observeViewModel()
        setupRecycler()
        bindClickListeners()
        viewModel.setAiProfile(project)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAiProfileResultBinding.inflate(layoutInflater)
        setContentView(binding.root)
        init()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one right after onCreate.
        viewModel.onUnlockResult()
    }

    override fun onBackPressed() {
        // super is not called, so back never closes the screen directly. It refreshes page state,
        // as ivFirst does, and closing depends on view model events such as CancelEvent.
        viewModel.refreshPageState()
    }

    companion object Launcher {
        /**
         * Writes the same "profile_prj_key" extra that init reads back.
         */
        fun start(context: Context, prjId: Long) {
            context.startActivity(Intent(context, AiProfileResultActivity::class.java).apply {
                putExtra("profile_prj_key", prjId)
            })
        }
    }
}
