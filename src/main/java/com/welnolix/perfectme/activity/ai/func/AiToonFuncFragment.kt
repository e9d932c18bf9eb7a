/*
 * Shows toon styles in a two-column grid fed by the activity-scoped AiToonFuncVM, and turns that
 * view model's PhotoEvents into a payment check, a style dialog, an item refresh or a media picker
 * launch. A tapped style first passes AiBoardChecker while the activity view model shows loading,
 * and only then reaches toonVm.onStyleClick. Scroll state switches the adapter's autoplay off
 * while moving and resumes the next unplayed item when idle. scrollToStyle stores the requested
 * id, so every later style list scrolls to it again even if the view did not exist yet.
 */
package com.welnolix.perfectme.activity.ai.func

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.adapter.ai.AiToonStyleAdapter
import com.welnolix.perfectme.adapter.itemdecoration.GridItemDecoration
import com.welnolix.perfectme.ai.aifunc.vm.AiFuncActivityVM
import com.welnolix.perfectme.ai.aifunc.vm.AiToonFuncVM
import com.welnolix.perfectme.ai.board.AiBoardChecker
import com.welnolix.perfectme.bean.ai.style.AiToonStyle
import com.welnolix.perfectme.databinding.FragmentAiToonFuncBinding
import com.welnolix.perfectme.dialog.aitoon.ToonStyleDialog
import com.welnolix.perfectme.helper.media.createVideoTask
import com.welnolix.perfectme.ktutil.toRoundedInt
import com.welnolix.perfectme.manager.EnterEditManager
import androidx.fragment.app.Fragment
import kotlinx.coroutines.launch
import app.ai.state.PhotoEvent
import app.ai.state.StyleListState

class AiToonFuncFragment : Fragment(), AiToonFuncCallback {
    companion object {
        /**
         * Bottom offset for the last grid row in placeHolderDecoration, computed once from 65 with
         * toRoundedInt.
         */
        val bottomOffset: Int = 65.toRoundedInt()
        fun newInstance() = AiToonFuncFragment()
    }

    /**
     * Both view models come from the host activity, so other fragments of that activity share
     * these instances.
     */
    private val toonVm: AiToonFuncVM by activityViewModels()
    private val activityVm: AiFuncActivityVM by activityViewModels()

    private lateinit var binding: FragmentAiToonFuncBinding

    private lateinit var toonAdapter: AiToonStyleAdapter

    /**
     * Set by scrollToStyle and never cleared here, so each new style list scrolls back to this id.
     */
    private var pendingStyleId: String? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = FragmentAiToonFuncBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialize()
    }

    /**
     * Observers are registered before the adapter exists; this works because LiveData delivers
     * only once the view lifecycle is started, after setupViews has run.
     */
    private fun initialize() {
        // 初始化ViewModel
        observeViewModels()
        // 初始化视图
        setupViews()
    }

    private fun setupViews() {
        setupRecyclerView()
        // Must follow setupRecyclerView: the visible-item source captures the layout manager and
        // casts it to GridLayoutManager when it is created.
        setupAdapter()
        setupScrollListener()
    }

    // region RecyclerView 配置
    private fun setupRecyclerView() {
        binding.recyclerView.apply {
            layoutManager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
            addItemDecoration(GridItemDecoration(2, 10f.toRoundedInt()))
            setHasFixedSize(true)
        }
    }
    // endregion

    // region Adapter 相关
    private fun setupAdapter() {
        toonAdapter = AiToonStyleAdapter().apply {
            // A null item throws at the non-null assertion; the listener always reports the click
            // as handled.
            setOnItemClickListener { pos, item, animation ->
                handleStyleSelected(pos, item!!, animation)
                return@setOnItemClickListener true
            }
            // Lets the adapter read the grid's fully visible range and view holders, queried live
            // on each access.
            setVisibleItemSource(object : AiToonStyleAdapter.VisibleItemSource {
                private val layoutManager =
                    (binding.recyclerView.layoutManager as GridLayoutManager)

                override fun findViewHolder(index: Int): AiToonStyleAdapter.VH? {
                    // Null when that position has no laid-out holder, for example because it is
                    // off screen.
                    return binding.recyclerView.findViewHolderForAdapterPosition(index) as AiToonStyleAdapter.VH?
                }

                // Both bounds are RecyclerView.NO_POSITION (-1) when no item is completely
                // visible.
                override val lastVisiblePosition: Int get() =
                    layoutManager.findLastCompletelyVisibleItemPosition()

                override val firstVisiblePosition: Int get() =
                    layoutManager.findFirstCompletelyVisibleItemPosition()
            })
        }
        binding.recyclerView.adapter = toonAdapter
    }
    // endregion

    // region 数据观察
    private fun observeViewModels() {
        toonVm.getStyles().observe(viewLifecycleOwner) {
            applyStyleList(it)
        }
        toonVm.getEvents().observe(viewLifecycleOwner) {
            handleUiEvent(it)
        }
        // Called after both observers are attached, so the first emissions are not missed.
        toonVm.loadData()
    }

    private fun applyStyleList(state: StyleListState) {
        // The scroll below runs after setItems, so the pending id is looked up in the new list.
        toonAdapter.setItems(state.data)
        pendingStyleId?.apply {
            scrollToStyle(this)
        }
    }

    private fun handleUiEvent(event: PhotoEvent) {
        when (event) {
            is PhotoEvent.BackEvent -> onShowPayment()
            is PhotoEvent.ShowPreView -> toggleStyleDialog(event.show, event.style)
            is PhotoEvent.NavToPhoto -> openEditWithStyle(event.styleId)
            is PhotoEvent.RefreshItem -> toonAdapter.notifyItemChanged(event.pos)
            PhotoEvent.DismissEvent -> {
                onDialogDismiss()
            }
        }
    }
    // endregion

    private fun handleStyleSelected(pos: Int, style: AiToonStyle, animation: Boolean) {
        checkAndUpdateStyle(pos, style);
    }

    // region 核心业务逻辑
    private fun checkAndUpdateStyle(pos: Int, data: AiToonStyle) {
        // Uses the fragment's lifecycleScope, so the check is cancelled when the fragment is
        // destroyed.
        lifecycleScope.launch {
            activityVm.setLoading(true)
            val isValid = AiBoardChecker.check(requireActivity(), "talletor")
            // Loading is cleared before the result is read, so it also ends when the check fails.
            activityVm.setLoading(false)
            if (!isValid) return@launch
            toonVm.onStyleClick(pos, data)
        }
    }

    private fun onShowPayment() {
        activityVm.verifyEvent()
    }

    private var styleDialog: ToonStyleDialog? = null
    private fun toggleStyleDialog(show: Boolean, style: AiToonStyle?) {
        if (!show) {
            styleDialog?.dismiss()
            return
        }

        activity?.apply {
            styleDialog = null
            // A show event must carry a style; a null style throws here. Nothing is shown when the
            // fragment has no activity.
            styleDialog = ToonStyleDialog(this, style!!).apply {
                // Confirming takes the same path as a DismissEvent: toonVm.onUnlockClick.
                setConfirmListener { onDialogDismiss() }
                show()
            }
        }
    }

    private fun onDialogDismiss() {
        toonVm.onUnlockClick()
    }

    private fun openEditWithStyle(styleId: String) {
        // Configures the shared picker for a single image, then starts it with code 67 and a task
        // built from the style id.
        EnterEditManager.getInstance().setMediaImageOnly()
        EnterEditManager.getInstance().setMultiSelect(false)
        EnterEditManager.getInstance().pickMediaTo(
            67, createVideoTask(styleId)
        )
    }
    // endregion

    // region 滚动监听
    private fun setupScrollListener() {
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Dragging and settling both count as scrolling; only SCROLL_STATE_IDLE re-enables
                // autoplay.
                val isScrolling = newState != RecyclerView.SCROLL_STATE_IDLE
                toonAdapter.setAutoPlayEnabled(!isScrolling)
                if (!isScrolling) toonAdapter.playNextUnplayed()
            }
        })
    }
    // endregion

    private var placeHolderDecoration: RecyclerView.ItemDecoration = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view)
            val pos = position / 2
            // Row index is position / 2. With 5 items the last row is (5-1)/2 = 2, holding only
            // position 4; with 6 items it is (6-1)/2 = 2, holding positions 4 and 5.
            if (pos == (parent.adapter!!.itemCount - 1) / 2) {
                outRect.bottom = bottomOffset
            }
        }
    }

    override fun scrollToStyle(param: String) {
        // Stored before the guard below, so a call made before the view exists still takes effect
        // once styles load.
        pendingStyleId = param
        val styleId = param
        if (!::binding.isInitialized) return
        val layoutManager = binding.recyclerView.layoutManager
        if (layoutManager is GridLayoutManager) {
            val finalPosition = toonAdapter.beans.indexOfFirst {
                styleId == it.styleId
            }
            // An id missing from the current list gives -1 and leaves the grid where it is; the
            // jump itself is not animated.
            if (finalPosition >= 0) {
                layoutManager.scrollToPosition(finalPosition)
            }
        }
    }

    override fun onTagReset(tag: String?) {

    }

    /**
     * Any tag, including null, leads to the same call: the style view model's release.
     */
    override fun refreshToons(tag: String?) {
        toonVm.release()
    }
}
