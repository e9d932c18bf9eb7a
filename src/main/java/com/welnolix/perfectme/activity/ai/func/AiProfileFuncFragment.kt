/*
 * Shows a two-column grid of AI profile styles from a view model shared with the host activity,
 * and passes style clicks back to it. It reacts to the view model's events by entering the editor,
 * opening a preview dialog, refreshing one item, showing a skin panel, or running a board check
 * before applying. The back callback is on only while the skin panel says it is visible, so back
 * closes the panel first. scrollToStyle remembers the requested id and tries again each time a new
 * style list arrives.
 */
package com.welnolix.perfectme.activity.ai.func

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.welnolix.perfectme.adapter.ai.AiStyleAdapter
import com.welnolix.perfectme.ai.aifunc.vm.AiFuncActivityVM
import com.welnolix.perfectme.ai.aifunc.vm.AiProfileFuncVM
import com.welnolix.perfectme.ai.aiprofile.AiProfileLogger
import com.welnolix.perfectme.ai.aiprofile.AiProfileRepository
import com.welnolix.perfectme.ai.aiprofile.AiProfileStyleStat
import com.welnolix.perfectme.ai.aiprofile.ExperienceManager
import com.welnolix.perfectme.ai.board.AiBoardChecker
import com.welnolix.perfectme.bean.ai.style.AiSkin
import com.welnolix.perfectme.bean.ai.style.AiStyle
import com.welnolix.perfectme.databinding.FragmentAiProfileFuncBinding
import com.welnolix.perfectme.dialog.AiProfileEffectDialog
import com.welnolix.perfectme.dialog.LoadingDialog
import com.welnolix.perfectme.manager.EnterEditManager
import com.welnolix.perfectme.view.ai.AiSkinPanel
import androidx.fragment.app.Fragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.ai.state.AiStyleState
import app.ai.state.StyleEvent
import app.util7.ClickThrottle

class AiProfileFuncFragment : Fragment(), AiToonFuncCallback {
    companion object {
        fun newInstance(): AiProfileFuncFragment = AiProfileFuncFragment()
    }

    private lateinit var binding: FragmentAiProfileFuncBinding
    /**
     * Both view models are scoped to the activity, so their state outlives this fragment's view
     * and is shared with the activity.
     */
    private val profileVm: AiProfileFuncVM by activityViewModels()
    private val funcVm: AiFuncActivityVM by activityViewModels()

    private lateinit var styleAdapter: AiStyleAdapter
    private lateinit var skinView: AiSkinPanel

    /** 待滚动到的 styleId，列表数据到达后再滚动 */
    private var pendingStyleId: String? = null

    /** 效果预览弹窗引用，弹窗关闭时置空 */
    private var effectDialog: AiProfileEffectDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View {
        binding = FragmentAiProfileFuncBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        // Tied to viewLifecycleOwner, and created disabled, so it does nothing until the skin
        // panel reports itself visible.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, onBackPressedCallback)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        onBackPressedCallback.remove()
    }

    /**
     * Declared after the fields above but used only from lifecycle methods, by which time it is
     * initialized.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            // AiSkinPanel 处于可见时拦截返回键：先关闭面板
            dismissSkinPanelIfAttached()
        }
    }

    private fun setupViews() {
        observeViewModels()
        setupPlaceholder()
        setupRecycler()
        setupSkinPanel()
        // Runs last, so any state or event it triggers finds styleAdapter and skinView already
        // initialized.
        profileVm.initSkinList(funcVm)
    }

    private fun setupPlaceholder() {
    }

    private fun setupRecycler() {
        styleAdapter = AiStyleAdapter().apply {
            // Only an item that is now selected, and a click the throttle allows, counts; the
            // listener returns true in every case.
            setOnItemClickListener { position, aiStyle, isSelect ->
                if (isSelect && ClickThrottle.isClickAllowed()) {
                    AiProfileStyleStat.track(aiStyle.styleId)
                    AiProfileLogger.logStyleClick(aiStyle.styleId)
                    profileVm.selectAiStyle(aiStyle)
                }
                true
            }
        }
        binding.recyclerView.setHasFixedSize(true)
        binding.recyclerView.adapter = styleAdapter
        binding.recyclerView.layoutManager =
            GridLayoutManager(context, 2).apply { setOrientation(GridLayoutManager.VERTICAL) }
    }

    private fun setupSkinPanel() {
        // 使用 Activity 级别 window.decorView 挂载面板
        skinView = AiSkinPanel(requireActivity().window.decorView as ViewGroup).apply {
            onSkinClick = { skin -> profileVm.selectChildSkin(skin) }
            // Keeps the back callback's enabled flag in step with the panel's visibility.
            onVisibilityChanged = { visible -> onBackPressedCallback.isEnabled = visible }
        }
    }

    private fun observeViewModels() {
        profileVm.stateLiveData.observe(viewLifecycleOwner) { state ->
            when (state) {
                is AiStyleState.AiStylePageState -> {
                    // Replaces the list first, so a pending id can now be found and scrolled to.
                    styleAdapter.setItems(state.aiStyleFunc)
                    pendingStyleId?.let { styleId ->
                        scrollToStyle(styleId)
                    }
                }
            }
        }

        profileVm.eventLiveData.observe(viewLifecycleOwner) { event ->
            when (event) {
                is StyleEvent.NextEvent -> enterEditFromStyle(event.style, event.skin, event.styleRender)
                /** 会弹出弹窗展示效果 */
                is StyleEvent.ToPreviewDialogEvent -> showEffectDialog(event.style, event.skin)
                /** 刷新，即更新 */
                is StyleEvent.RefreshStyleEvent -> styleAdapter.notifyItemChanged(event.position, 1)
                /** 打开肤色选择的面板 */
                is StyleEvent.OpenSkinPanelEvent -> {
                    // With an empty skin list the panel stays hidden.
                    if (event.skinList.isNotEmpty()) {
                        skinView.show()
                        skinView.setSkins(event.skinList, event.curSkin)
                    }
                }
                /** 关闭面板的时候 */
                is StyleEvent.ClosePanelEvent -> {
                    // Closing the panel does not apply the choice directly; confirmWithBoardCheck
                    // decides whether it goes through.
                    confirmWithBoardCheck()
                }
            }
        }
    }

    private fun enterEditFromStyle(style: String, skin: String, styleRender: String) {
        // Render parameters are stored before the editor is entered under "AI_PROFILE", with media
        // limited to images.
        AiProfileRepository.setRenderParams(style, skin, styleRender)
        AiProfileStyleStat.track(style, skin, "选图")
        EnterEditManager.getInstance().setMediaImageOnly()
        EnterEditManager.getInstance().enterEditByName("AI_PROFILE", null)
    }

    /** 效果预览入口：弹出 AiProfileEffectDialog */
    private fun showEffectDialog(style: AiStyle, skin: AiSkin) {
        // Without an activity nothing is shown, not even the loading dialog.
        val act = activity ?: return
        val loadingDialog = LoadingDialog(act)
        loadingDialog.showLoading()

        ExperienceManager.fetchStates {
            // Loading is dismissed first, so it also closes when the activity is finishing and no
            // preview follows.
            loadingDialog.dismiss()
            if (act.isDestroyed || act.isFinishing) {
                return@fetchStates
            }
            AiProfileLogger.logPreviewDialog(style.styleId, skin.skinId)
            val dialog = AiProfileEffectDialog(act, style, skin) {
                // Confirming in the preview applies the style through the view model.
                profileVm.applyStyle()
            }
            // Clears the field on dismiss, so it refers only to a dialog that is still showing.
            dialog.setOnDismissListener { effectDialog = null }
            dialog.show()
            effectDialog = dialog
        }
    }

    /** 关闭面板时的板块检测 */
    private fun confirmWithBoardCheck() {
        // The loading flag lives in the shared activity view model and brackets the check, which
        // runs on the IO dispatcher.
        lifecycleScope.launch {
            funcVm.setLoading(true)
            val allow = withContext(Dispatchers.IO) {
                AiBoardChecker.check(requireContext(), "ai_profile")
            }
            funcVm.setLoading(false)
            // Only when the check allows it is the panel closed and the request applied; otherwise
            // the panel stays open.
            if (allow) {
                skinView.dismiss()
                profileVm.applyRequest()
            }
        }
    }

    /** 肤色面板已挂载时将其关闭 */
    fun dismissSkinPanelIfAttached() {
        // Guards against dismissing a panel that is not attached, for example when back is pressed
        // after it was already closed.
        if (skinView.isAttached()) {
            skinView.dismiss()
        }
    }

    /**
     * 滚动到指定 styleId。
     * 列表数据可能尚未到位，先记下 pendingStyleId，数据到达后再滚动。
     */
    override fun scrollToStyle(param: String) {
        pendingStyleId = param
        // Before onCreateView the binding is missing, so only the id is saved for the next page
        // state.
        if (::binding.isInitialized) {
            val layoutManager = binding.recyclerView.layoutManager
            if (layoutManager is GridLayoutManager) {
                // Example: with styles [a, b, c] and param "c", the index is 2, which in two
                // columns is row 1.
                val index = styleAdapter.beans.indexOfFirst { style ->
                    param == style.styleId
                }
                // An id not in the list leaves the position unchanged; the scroll is tried again
                // when the next list arrives.
                if (index >= 0) {
                    layoutManager.scrollToPosition(index)
                }
            }
        }
    }

    override fun onTagReset(tag: String?) {
        // Both host callbacks pass the tag straight to the profile view model.
        profileVm.applyRequestSuccess(tag)
    }

    override fun refreshToons(tag: String?) {
        profileVm.applyRequestVerified(tag)
    }
}
