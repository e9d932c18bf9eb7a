/*
 * Builds a horizontal skin picker whose inflated root is added to and removed from the given
 * container on demand. setSkins fills the adapter and picks a selection that this panel and the
 * adapter both hold. Tapping an item only changes the selection, tapping the title reports it
 * through onSkinClick, and tapping the background dismisses the panel. show and dismiss report
 * visibility through onVisibilityChanged.
 */
package com.welnolix.perfectme.view.ai

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.welnolix.perfectme.adapter.ai.AiSkinAdapter
import com.welnolix.perfectme.adapter.itemdecoration.HorizontalDecoration
import com.welnolix.perfectme.bean.ai.style.AiSkin
import com.welnolix.perfectme.databinding.LayoutAiProfileSkinBinding
import com.welnolix.video.view.CenterLinearLayoutManager
import app.util7.ClickThrottle
import app.util7.DensityUtil

class AiSkinPanel(private val group: ViewGroup) {
    private val binding = LayoutAiProfileSkinBinding.inflate(
        LayoutInflater.from(group.context), group, false
    )

    private val rootContext get() = binding.root.context
    private lateinit var skinAdapter: AiSkinAdapter
    /**
     * Stays null until setSkins or an item tap, and while it is null a title tap reports nothing.
     */
    private var selectedSkin: AiSkin? = null
    var onSkinClick: ((AiSkin) -> Unit)? = null
    var onVisibilityChanged: ((Boolean) -> Unit)? = null

    init {
        setupRecycler()
        bindListeners()
    }

    private fun attachToContainer() {
        // Skips adding the root when it is already a child of the group, since adding a view that
        // already has a parent throws.
        if (!isAttached()) {
            group.addView(binding.root)
        }
    }

    private fun removeFromContainer() {
        (binding.root.parent as? ViewGroup)?.removeView(binding.root)
    }

    private fun bindListeners() {
        binding.root.setOnClickListener { onBackgroundClick() }
        binding.title.setOnClickListener { onSkinConfirm() }
    }

    private fun onBackgroundClick() {
        dismiss()
    }

    private fun onSkinConfirm() {
        // Throttled so rapid taps do not report the same skin repeatedly; the elvis return makes
        // the tap do nothing when no skin is selected.
        if (ClickThrottle.isClickAllowed()) {
            onSkinClick?.invoke(selectedSkin ?: return)
        }
    }

    private fun setupRecycler() {
        skinAdapter = AiSkinAdapter()
        skinAdapter.onSkinClick = { selectSkin(it) }
        //列表宽度约占屏幕70%，左右留出相同边距
        val width = DensityUtil.screenWidth() * 0.7077f
        val margin = (DensityUtil.screenWidth() - width) / 2f
        // For a 1000px screen, width is 707.7, margin 146.15, itemWidth 707.7/5*8/6 ≈ 188.7 and
        // gap (707.7-566.2)/2 ≈ 70.8, so three items plus two gaps span the list width.
        val itemWidth = width / 5f * 8f / 6f
        val gap = (width - itemWidth * 3) / 2
        applyMargins(margin.toInt())
        skinAdapter.setItemWidth(itemWidth.toInt())
        binding.list.adapter = skinAdapter
        val lm = CenterLinearLayoutManager(rootContext)
        lm.orientation = LinearLayoutManager.HORIZONTAL
        binding.list.layoutManager = lm
        binding.list.addItemDecoration(HorizontalDecoration(gap.toInt(), 0, 0))
    }

    private fun selectSkin(skin: AiSkin) {
        setSelectedSkin(skin)
    }

    private fun applyMargins(margin: Int) {
        // Both casts require the layout to give these views margin layout params, otherwise
        // construction throws.
        val lp = binding.list.layoutParams as ViewGroup.MarginLayoutParams
        lp.leftMargin = margin
        lp.rightMargin = margin
        binding.list.requestLayout()

        val lp2 = binding.title.layoutParams as ViewGroup.MarginLayoutParams
        lp2.leftMargin = margin
        lp2.rightMargin = margin
        binding.title.requestLayout()
    }

    private fun setSelectedSkin(skin: AiSkin) {
        this.selectedSkin = skin
        skinAdapter.setSelectedSkin(skin)
    }

    fun dismiss() {
        removeFromContainer()
        onVisibilityChanged?.invoke(false)
    }

    fun isAttached(): Boolean {
        return binding.root.parent == group
    }

    fun show() {
        attachToContainer()
        onVisibilityChanged?.invoke(true)
    }

    fun setSkins(skinList: List<AiSkin>, skin: AiSkin?) {
        skinAdapter.setItems(skinList)
        // When skin is null the first item is selected, so the list must then be non-empty or the
        // indexing throws.
        setSelectedSkin(skin ?: skinList[0])
    }
}
