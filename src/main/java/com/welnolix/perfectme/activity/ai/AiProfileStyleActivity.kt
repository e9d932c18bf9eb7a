/*
 * Shows the AI profile styles in a vertical list and their skins in a horizontal panel, drawing
 * both from StyleActivityVM state and reacting to its one-off events. onCreate subscribes to the
 * view model, wires the clicks, builds both lists and only then asks for the style data. Clicks go
 * to the view model, and its events route to navigation, the loading dialog or the sign-in dialog.
 * The pro screen result and the sign-in callback both go back to the view model to apply the
 * pending style. onResume rebinds EnterEditManager to this activity and refreshes the recent-task
 * count.
 */
package com.welnolix.perfectme.activity.ai

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.welnolix.perfectme.activity.pro.AiProActivity
import com.welnolix.perfectme.adapter.ai.AiSkinAdapter
import com.welnolix.perfectme.adapter.ai.AiStyleAdapter
import com.welnolix.perfectme.adapter.itemdecoration.HorizontalDecoration
import com.welnolix.perfectme.adapter.itemdecoration.VerticalDecoration
import com.welnolix.perfectme.aiprofile.vm.StyleActivityVM
import com.welnolix.perfectme.activity.ai.aiprofile.AiRecentTaskActivity
import com.welnolix.perfectme.ai.aiprofile.AiProfileLogger
import com.welnolix.perfectme.ai.aiprofile.AiProfileManager
import com.welnolix.perfectme.ai.aiprofile.AiProfileRepository
import com.welnolix.perfectme.ai.aiprofile.AiProfileStyleStat
import com.welnolix.perfectme.aiprofile.vm.state.StyleEvent
import com.welnolix.perfectme.aiprofile.vm.state.StyleState
import com.welnolix.perfectme.databinding.ActivityAiProfileStyleBinding
import com.welnolix.perfectme.dialog.AiLoginTipDialog
import com.welnolix.perfectme.dialog.LoadingDialog
import com.welnolix.perfectme.helper.AiStateChecker
import com.welnolix.perfectme.helper.media.AiProfileImportStrategy
import com.welnolix.perfectme.manager.EnterEditManager
import app.util7.DensityUtil
import com.welnolix.video.activity.BasicsActivity
import com.welnolix.video.view.CenterLinearLayoutManager

class AiProfileStyleActivity : BasicsActivity() {

    companion object {
        /**
         * Launches only when AiProfileManager.isAiProfileAvailable() is true; otherwise the call
         * does nothing.
         */
        fun start(activity: Activity) {
            if (AiProfileManager.isAiProfileAvailable()) {
                activity.startActivity(
                    Intent(
                        activity,
                        AiProfileStyleActivity::class.java
                    )
                )
            }

        }
    }

    private val viewModel: StyleActivityVM by viewModels()
    private lateinit var binding: ActivityAiProfileStyleBinding
    private lateinit var styleAdapter: AiStyleAdapter
    private lateinit var skinAdapter: AiSkinAdapter
    /**
     * Pairs the pro screen launch in the Ready event with the check in onActivityResult.
     */
    private val REQUEST_CODE = 1001
    /**
     * Holds the one loading dialog on screen, or null when none is showing, so toggleLoading never
     * stacks dialogs.
     */
    private var loadingDialog: LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AiProfileLogger.logEnterPage()
        binding = ActivityAiProfileStyleBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)
        // The state handlers use styleAdapter and skinAdapter, which initStyleList creates, and
        // loadStyleFuncs comes last so the first load lands on lists that are ready.
        observeViewModel()
        bindClickListeners()
        initStyleList()
        viewModel.loadStyleFuncs()
    }

    private fun initStyleList() {
        styleAdapter = AiStyleAdapter()
        styleAdapter.setOnItemClickListener { _, style, _ ->
            viewModel.chooseStyle(style)
            true
        }
        binding.rvStyle.adapter = styleAdapter
        val layoutManager = CenterLinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        binding.rvStyle.layoutManager = layoutManager
        binding.rvStyle.addItemDecoration(
            VerticalDecoration(
                DensityUtil.dp2px(14f + 16f), 0, DensityUtil.dp2px(19f)
            )
        )

        skinAdapter = AiSkinAdapter()
        skinAdapter.onSkinClick = {
            viewModel.selectSkin(it)
        }
        // The skin list is centered over ~70% of the screen width; three items and two gaps fill it.
        val ratio = 0.7077f
        val contentWidth  = DensityUtil.getScreenWidth() * ratio
        val sideMargin = (DensityUtil.getScreenWidth() - contentWidth) / 2f
        // Each item is contentWidth × 8/30, so three items take 0.8 of the content and each of the
        // two gaps 0.1. On a 1080 px screen: contentWidth ≈ 764.3, sideMargin ≈ 157.8, itemWidth ≈
        // 203.8, gap ≈ 76.4.
        val itemWidth = contentWidth / 5f * (6f + 2f) / 6f
        val gap = (contentWidth - 3 * itemWidth) / 2
        // The same margin goes on the skin list and the apply button, so both line up with the
        // content area. toInt truncates, so a pixel may be left over.
        setSidePadding(sideMargin.toInt())
        skinAdapter.setItemWidth(itemWidth.toInt())
        binding.rvSkin.adapter = skinAdapter
        val skinRvLm = CenterLinearLayoutManager(this)
        skinRvLm.orientation = LinearLayoutManager.HORIZONTAL
        binding.rvSkin.layoutManager = skinRvLm
        binding.rvSkin.addItemDecoration(HorizontalDecoration(gap.toInt(), 0, 0))

    }

    private fun observeViewModel() {
        viewModel.state.observe(this) {
            when (it) {
                is StyleState.StyleInfo -> {
                    // A null styleFunc leaves the current list items in place while the count and
                    // selection still update.
                    it.styleFunc?.let { func ->
                        styleAdapter.setItems(func.styles)
                    }
                    binding.tvRecentTasksCount.visibility =
                        if (it.dotCount == 0) View.GONE else View.VISIBLE
                    binding.tvRecentTasksCount.text = it.dotCount.toString()
                    // indexOf matches by equality; a style not in the list, or null beans, passes
                    // -1.
                    styleAdapter.setSelectedPosition(styleAdapter.beans?.indexOf(it.style) ?: -1)
                }

                is StyleState.SkinPanelState -> {
                    // INVISIBLE hides the panel but keeps its layout space, unlike GONE.
                    if (!it.isShow) {
                        binding.skinContainer.visibility = View.INVISIBLE
                    } else {
                        binding.skinContainer.visibility = View.VISIBLE
                        skinAdapter.setItems(it.skins)
                        // A visible panel state must carry a non-null skin, or this line
                        // throws.
                        skinAdapter.setSelectedSkin(it.skin!!)

                    }
                }
            }
        }
        viewModel.observeRepo(this)

        viewModel.events.observe(this) {
            when (it) {
                is StyleEvent.StyleApplied -> {
                    // Stores the chosen render params and opens the editor through recordGenerate.
                    recordGenerate(it.style, it.skin, it.styleRender)
                }

                is StyleEvent.HidePanel -> {
                    finish()
                }

                is StyleEvent.Dismissed -> {
                    startActivity(Intent(this, AiRecentTaskActivity::class.java))
                }

                is StyleEvent.Ready -> {
                    startActivityForResult(
                        Intent(this, AiProActivity::class.java), REQUEST_CODE
                    )
                }

                is StyleEvent.LoadingStarted -> {
                    toggleLoading(it.loading)
                }

                is StyleEvent.NoAiAccess -> {
                    showProDialog()
                }
            }
        }

    }

    /**
     * The lambda's second argument is the dialog's confirm result; the first is ignored.
     */
    private fun showProDialog() {
        // The sign-in is requested only when the dialog reports confirmation; once signed in, the
        // view model reloads and applies the pending style.
        AiLoginTipDialog(this, 1) { _, it ->
            if (it){
                AiStateChecker.setSignInCallback(this) { viewModel.reloadAndApply() }
                AiStateChecker.requestCredential(this)
            }
        }.show()
    }

    private fun recordGenerate(style: String, skin: String, styleRender: String) {
        // The render params are stored before the editor opens, since entering edit comes last in
        // this method.
        AiProfileRepository.setRenderParams(style, skin, styleRender)
        AiProfileStyleStat.track(style, skin, "选图")
        AiProfileImportStrategy.setAiProfileFaceNsTip(false)
        // Reset comes first so settings from an earlier entry don't carry over; multi-select is
        // then turned off so it survives the reset.
        EnterEditManager.getInstance().reset()
        EnterEditManager.getInstance().setMultiSelect(false)
        EnterEditManager.getInstance().enterEditByName("AI_PROFILE", null)
    }


    /**
     * Repeated calls with true keep the existing dialog, and false with no dialog does nothing.
     */
    private fun toggleLoading(loading: Boolean) {
        if (loading) {
            if (loadingDialog == null) {
                val loadingDialog = LoadingDialog(this, false)
                loadingDialog.show()
                this.loadingDialog = loadingDialog
            }
        } else {
            loadingDialog?.apply {
                dismiss()
                // Inside apply this clears the activity field, so the next true call creates a
                // fresh dialog.
                loadingDialog = null
            }
        }
    }

    private fun setSidePadding(margin: Int) {
        // The casts assume the parent gives margin layout params; other params would throw here.
        val params = binding.rvSkin.layoutParams as ViewGroup.MarginLayoutParams
        params.leftMargin = margin
        params.rightMargin = margin
        binding.rvSkin.requestLayout()

        val params1 = binding.tvSkinApply.layoutParams as ViewGroup.MarginLayoutParams
        params1.leftMargin = margin
        params1.rightMargin = margin
        binding.tvSkinApply.requestLayout()
    }

    private fun bindClickListeners() {
        binding.ivBack.setOnClickListener {
            viewModel.emitHidePanel()
        }
        binding.tvRecentTasks.setOnClickListener {
            viewModel.emitDismiss()
        }
        binding.skinContainer.setOnClickListener {
            // Tapping the panel backdrop closes it and clears the skin and skins passed to the
            // view model.
            viewModel.updateSkinState(false, null, null)

        }
        binding.tvSkinApply.setOnClickListener {
            viewModel.restoreLastStyle()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE) {
            // Only RESULT_OK applies the pending style; any other result does nothing here.
            if (resultCode == Activity.RESULT_OK) {
                viewModel.applyPendingStyle()
            }
        }
    }

    override fun onBackPressed() {
        // super is not called, so the view model decides what back does; finishing happens through
        // the HidePanel event.
        viewModel.handleBack()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission results go on to EnterEditManager, which handles the edit entry started in
        // recordGenerate.
        EnterEditManager.getInstance().onPermissionResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        // Rebinding on every resume makes the manager use this activity again after the user
        // returns from other screens.
        EnterEditManager.getInstance().bindActivity(this)
        // Refreshes the recent-task count, since tasks may have changed while another screen was
        // open.
        viewModel.updateDotCount()
    }
}
