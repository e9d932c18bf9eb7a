/*
 * Edit panel that applies a per-face, per-region intensity effect to video segments. The selected
 * menu item picks the region the seek bar controls. Seek bar changes are written into the current
 * segment's FacePlumpInfo, and then a render is requested. MultiFaceHelper picks the target face,
 * and that face index goes into every new info and step. Steps are recorded through addStep when a
 * drag ends, when auto is toggled, or when the face changes with recordStep. updateUi refreshes
 * the segment view, seek bar, pro state and the adapter's auto flag, then renders.
 */
package com.welnolix.video.plate

import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import app.norrimex.RegionItem
import app.norrimex.RegionItems
import billing.ProManager
import com.welnolix.perfectme.adapter.PlumpAdapter
import com.welnolix.perfectme.databinding.PanelEditFacePlumpBinding
import com.welnolix.perfectme.dialog.ConfirmDialog
import com.welnolix.perfectme.ktutil.fastLazy
import com.welnolix.perfectme.view.BidirectionalSeekBar
import com.welnolix.video.activity.RedactActivity
import com.welnolix.video.redact.RedactSegment
import com.welnolix.video.redact.RedactSegmentPool
import com.welnolix.video.redact.info.FacePlumpInfo
import com.welnolix.video.redact.segments.RedactSegmentWrapper
import com.welnolix.video.redact.step.PlumpRedactStep
import com.welnolix.video.redact.step.ProxyStep
import com.welnolix.video.view.CenterLinearLayoutManager
import face.MultiFaceHelper

class PlumpPlate(activity: RedactActivity) : BaseSegmentPlate<FacePlumpInfo>(activity) {
    /**
     * Set by updateProState and returned by isProUsed. It is true only when a segment at the
     * playhead has a used edit and the pro item is not purchased.
     */
    private var proUsed = false
    private var adapter: PlumpAdapter? = null
    private var selectedMenu: RegionItem? = null
    private var menus: List<RegionItem>? = null
    private var autoMenu: RegionItem? = null
    /**
     * Bound from panelView the first time it is read, not at construction.
     */
    private val binding by fastLazy { PanelEditFacePlumpBinding.bind(panelView) }
    private val faceHelper = MultiFaceHelper(1)

    private val seekBarListener = object : BidirectionalSeekBar.SeekBarListener {
        // One step is recorded for the whole drag, then the pro tip and the menu's used markers
        // are refreshed.
        override fun onTouchEnd(seekBar: BidirectionalSeekBar) {
            addStep()
            updateProState()
            adapter?.notifyDataSetChanged()
        }

        override fun onTouchStart(seekBar: BidirectionalSeekBar) {
            // Makes sure a segment exists at the playhead before any progress change writes into
            // it.
            segmentHelper.ensureSegment()
        }

        override fun onProgressChanged(seekBar: BidirectionalSeekBar, progress: Int, fromUser: Boolean) {
            // Changes not flagged fromUser leave the edit untouched.
            if (fromUser) {
                val menu = selectedMenu
                if (menu != null) {
                    val editInfo = segmentHelper.currentSegment()?.editInfo
                    // Progress is scaled by seekBar.max, so 30 with a max of 100 stores 0.3 for
                    // the selected region.
                    editInfo?.setIntensity(menu.regionType, progress * 1.0f / seekBar.max)
                    requestRender()
                }
            }
        }
    }

    private var faceCallback: MultiFaceHelper.Callback = object : MultiFaceHelper.Callback {
        private var multiFaceView: ImageView? = null

        override fun seekTo(time: Long) {
            this@PlumpPlate.seekTo(time)
        }

        override fun onDismiss() {}

        override fun getMultiFaceView(): View {
            if (multiFaceView == null) {
                // The view is looked up only on the first request and then reused.
                multiFaceView = activity.findViewById<ImageView>(2131362863)
            }
            return multiFaceView!!
        }

        override fun isPlaying(): Boolean {
            return this@PlumpPlate.isPlaying()
        }

        // With recordStep a step is saved; otherwise a toast shows the new face as a 1-based
        // number. In both cases the segment at the playhead is selected again and the whole panel
        // refreshes.
        override fun onFaceChanged(lastIndex: Int, index: Int, recordStep: Boolean) {
            if (recordStep) {
                addStep()
            } else {
                activity.showTimedToast(true, String.format(getString(2131887541), index + 1))
            }
            segmentHelper.selectSegmentAt(player.getCurrentTime())
            updateUi()
        }
    }

    private fun applyAuto() {
        // Does nothing when initMenus found no auto item.
        val menu = autoMenu ?: return
        selectMenu(menu)
        segmentHelper.currentSegment()?.editInfo?.applyAuto()
        addStep()
        updateUi()
    }

    private fun hasUsedEdit(): Boolean {
        // Checks every segment the wrapper returns for the current time. An empty result gives
        // false.
        val segments = ArrayList<RedactSegment<FacePlumpInfo>>()
        segmentWrapper.getSegments(segments, player.getCurrentTime())
        for (segment in segments) {
            val editInfo = segment.editInfo
            if (editInfo != null && editInfo.used()) {
                return true
            }
        }
        return false
    }

    private fun closeAuto() {
        val menu = autoMenu ?: return
        selectMenu(menu)
        segmentHelper.currentSegment()?.editInfo?.closeAuto()
        addStep()
        updateUi()
    }

    private fun initMenus() {
        val list = RegionItems.buildRegionItems()
        menus = list
        if (list != null) {
            // If several items have regionType -1, the last one becomes autoMenu.
            for (menu in list) {
                // id -1 marks the auto menu
                if (menu.regionType == -1) {
                    autoMenu = menu
                }
            }
        }
    }

    private fun initViews() {
        val adapter = PlumpAdapter(activity)
        // Auto starts off; updateAdapterAuto later sets it from the current segment.
        adapter.setUseAuto(false)
        adapter.setCallback(object : PlumpAdapter.Callback {
            override fun onSelect(position: Int, item: RegionItem, clicked: Boolean) {
                if (clicked) {
                    onMenuSelected(item)
                }
                // The list scrolls to the item whether or not it was clicked.
                binding.rvMenu.smoothScrollToPosition(position)
            }

            override fun isUsed(index: Int): Boolean {
                val editInfo = segmentHelper.currentSegment()?.editInfo
                if (editInfo != null) {
                    return editInfo.hasUsed(index)
                }
                return false
            }
        })
        // menus must already be built, which is why onInit calls initMenus first.
        adapter.setData(menus)
        this.adapter = adapter
        binding.rvMenu.adapter = adapter
        binding.rvMenu.layoutManager = CenterLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        // No item animator, so notifyDataSetChanged redraws the items without change animations.
        binding.rvMenu.itemAnimator = null
        binding.sbWeight.setSeekBarListener(seekBarListener)
    }

    private fun onMenuSelected(menu: RegionItem) {
        // A segment must exist before the auto handling or the seek bar reads its editInfo.
        segmentHelper.ensureSegment()
        if (menu.regionType == -1) {
            onAutoClick()
            return
        }
        selectMenu(menu)
        updateSeekBar()
    }

    /**
     * There are three cases. Manual edits made without auto ask for confirmation first. Auto that
     * is already on gets turned off. Otherwise auto is applied at once. No current segment means
     * nothing happens.
     */
    private fun onAutoClick() {
        val editInfo = segmentHelper.currentSegment()?.editInfo ?: return
        if (editInfo.used() && !editInfo.useAuto) {
            showAutoDialog()
            return
        }
        if (editInfo.useAuto) {
            closeAuto()
            return
        }
        applyAuto()
    }

    private fun updateAdapterAuto() {
        val adapter = adapter
        if (adapter != null) {
            // No current segment counts as auto off.
            adapter.setUseAuto(segmentHelper.currentSegment()?.editInfo?.useAuto ?: false)
            adapter.notifyDataSetChanged()
        }
    }

    private fun updateUi() {
        refreshSegmentView()
        updateSeekBar()
        updateProState()
        updateAdapterAuto()
        requestRender()
    }

    private fun updateProState() {
        proUsed = hasUsedEdit() && !ProManager.isPurchased("only.pro")
        activity.updateProTip(getStepType(), proUsed, isEditing(), false)
    }

    private fun updateSeekBar() {
        val menu = selectedMenu
        // The seek bar is hidden when nothing is selected or when the auto item is selected.
        if (menu != null && menu.regionType != -1) {
            binding.sbWeight.visibility = View.VISIBLE
            val editInfo = segmentHelper.currentSegment()?.editInfo
            if (editInfo != null) {
                // Reverses the onProgressChanged scaling, so a stored 0.3 with a max of 100 gives
                // 30.
                binding.sbWeight.setProgress((editInfo.getIntensity(menu.regionType) * binding.sbWeight.max).toInt())
                return
            }
            // With no segment at the playhead the bar shows zero.
            binding.sbWeight.setProgress(0)
            return
        }
        binding.sbWeight.visibility = View.GONE
    }

    private fun showAutoDialog() {
        ConfirmDialog(activity, getString(2131886850), getString(2131886849)) { confirmed ->
            if (confirmed) {
                applyAuto()
            }
        }.show()
    }

    private fun selectMenu(menu: RegionItem) {
        selectedMenu = menu
        // Requires initMenus and initViews to have run, since both the adapter and menus are
        // force-unwrapped.
        adapter!!.setSelectedPosition(menus!!.indexOf(menu))
    }

    override fun isProUsed(): Boolean {
        return proUsed
    }

    override fun hasEdit(): Boolean {
        // Reads the infos directly, unlike hasUsedEdit, which walks the segments.
        val infos = ArrayList<FacePlumpInfo>()
        segmentWrapper.getRedactInfo(infos, player.getCurrentTime())
        for (info in infos) {
            if (info.used()) {
                return true
            }
        }
        return false
    }

    override fun onProStateChanged() {
        if (isShowing()) {
            updateProState()
            adapter?.notifyDataSetChanged()
        }
    }

    override fun createStep(segments: List<RedactSegment<FacePlumpInfo>>): ProxyStep {
        // Each step carries the currently selected face index along with the segments.
        return PlumpRedactStep(getStepType(), getTargetIndex(), segments)
    }

    override fun onShow() {
        // faceHelper is bound before refreshFace and detectFaces use it, and segments are loaded
        // before updateUi reads the current segment.
        super.onShow()
        faceHelper.bind(activity, faceCallback)
        activity.hideMultiFaceTip()
        activity.showMultiFaceIcon()
        activity.getEditView().setShowRect(false)
        refreshFace()
        loadSegments()
        faceHelper.detectFaces(player.getCurrentTime())
        updateUi()
    }

    override fun createSegmentWrapper(): RedactSegmentWrapper<FacePlumpInfo> {
        return RedactSegmentPool.getInstance().facePlumpSegment
    }

    override fun getTargetIndex(): Int {
        return faceHelper.getSelectedIndex()
    }

    override fun onStepApplied(step: ProxyStep) {
        // Only plump steps applied while editing move the face selection to the step's target
        // face.
        if (step is PlumpRedactStep && isEditing()) {
            faceHelper.selectFace(step.targetIndex)
        }
        // Ensures updateUi has a segment at the playhead after the step changes the segments.
        segmentHelper.ensureSegment()
        updateUi()
    }

    override fun onEditEnabled(enabled: Boolean) {
        player.getRenderer().setEditEnabled(enabled)
    }

    override fun onTouchEvent(event: MotionEvent) {
        if (player != null) {
            // Pressing shows the original frame and releasing restores the edited one; other
            // actions change nothing.
            if (event.action == MotionEvent.ACTION_DOWN) {
                player.getRenderer().setShowOriginal(true)
                return
            }
            if (event.action == MotionEvent.ACTION_UP) {
                player.getRenderer().setShowOriginal(false)
            }
        }
    }

    override fun onHide() {
        super.onHide()
        // Released on hide; onShow binds it again next time.
        faceHelper.release()
        activity.hideMultiFaceTip()
    }

    override fun getPanelType(): Int {
        return 33
    }

    override fun createInfo(): FacePlumpInfo {
        val info = FacePlumpInfo()
        // New infos are tied to the face currently chosen in faceHelper.
        info.targetIndex = faceHelper.getSelectedIndex()
        return info
    }

    override fun getCancelViewId(): Int {
        return 2131363259
    }

    override fun getDoneViewId(): Int {
        return 2131363260
    }

    override fun getStepType(): Int {
        return 57
    }

    override fun getPanelViewId(): Int {
        return 2131363660
    }

    override fun refreshFace() {
        super.refreshFace()
        val player = player
        if (player != null) {
            // Runs only when a player exists.
            faceHelper.update(player.getCurrentTime(), false)
        }
    }

    override fun onInit() {
        super.onInit()
        // Menus are built first because initViews passes them to the adapter.
        initMenus()
        initViews()
    }
}
