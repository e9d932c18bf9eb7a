/*
 * Shows one video-list section of the Christmas theme page (a title bar, a two-column grid of
 * theme items, an optional purchase button and a badge) and drives a PagedVideoPlayer over the
 * grid's items. bind stores the section's list in itemList, and the player's page source reads
 * that list for the page count, the URLs, the local paths and the views to play in. Playback
 * starts from index 0 after each bind's layout pass. It restarts from 0 on resume when idle, goes
 * back to 0 once no next item can be played, and jumps to a tapped item through replay.
 */
package com.welnolix.perfectme.theme.ui.xmas

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.R
import com.welnolix.perfectme.bean.ClickParam
import com.welnolix.perfectme.bean.theme.ThemeItem
import com.welnolix.perfectme.bean.theme.xmas.XmasItemBean
import com.welnolix.perfectme.bean.theme.xmas.XmasVideoListItemBean
import com.welnolix.perfectme.bean.theme.xmas.onlineTitleImgUrl
import com.welnolix.perfectme.bean.theme.xmas.getXmasOnlineTitleImgUrl
import com.welnolix.perfectme.databinding.ViewThemeXmasVideoListItemBinding
import com.welnolix.perfectme.util.ScreenUtil
import com.welnolix.perfectme.data.ProManager
import app.preload.PagedVideoPlayer
import app.preload.ViewSupplier
import resource.ResourceUrlUtil
import com.bumptech.glide.Glide
import kotlin.math.ceil

class VideoListHolder(
    view: View,
    onClickTry: (ClickParam) -> Unit,
    onClickBilling: () -> Unit
) : RecyclerView.ViewHolder(view), Resumable {

    private var items: XmasVideoListItemBean? = null
    private val binding = ViewThemeXmasVideoListItemBinding.bind(view)
    /**
     * The grid adapter gets replay as its callback, so a tap in the grid restarts playback at that
     * item's index.
     */
    private val adapter = XmasListAdapter(view.context, onClickTry, ::replay)

    private var itemList: List<ThemeItem> = emptyList()

    /**
     * Every page-source callback reads itemList when it is called, so after a new bind the player
     * sees the new section's items; pos is used directly as a list index.
     */
    private val player: PagedVideoPlayer = PagedVideoPlayer(view.context, object : PagedVideoPlayer.PageSource {
        override fun getPageCount(tag: String?): Int {
            return itemList.size
        }

        override fun getRemoteUrl(tag: String?, pos: Int): String {
            val bean = itemList[pos]
            return ResourceUrlUtil.getUseFileUrl(bean.getRelUrls(bean.res))
        }

        override fun getLocalPath(tag: String?, pos: Int): String {
            val bean = itemList[pos]
            return bean.getLocalPath(bean.res)
        }

        // A grid child serves as a playback surface only when its tag is a ViewSupplier; a child
        // that is missing or carries another tag gives null.
        override fun getPageView(tag: String?, pos: Int): ViewSupplier? {
            val view = binding.recyclerView.getChildAtPosition(pos)
            return if (view?.tag is ViewSupplier) {
                view.tag as? ViewSupplier
            } else {
                null
            }
        }

        // Example: with 4 items, finishing pos 3 tries index 4, and if tryPlayFrom returns false
        // playback goes back to index 0.
        override fun onPageCompleted(tag: String?, pos: Int) {
            // when the next item can't be played, start over from the first one
            if (!seek(pos + 1)) {
                seek(0)
            }
        }
    })

    init {
        binding.recyclerView.adapter = adapter
        binding.purchaseButton.toOpenPurchase = onClickBilling
    }

    fun bind(
        position: Int,
        item: XmasVideoListItemBean,
        prevItem: XmasItemBean?
    ) {
        this.items = item
        this.itemList = item.list

        // The title is the section's position, a dot, then the localized title, so position 3
        // gives text starting with "3.".
        binding.titleText.text = "$position." + item.title.localize()

        // An empty titleImg falls back to an online image chosen by position through
        // XmasColorUtil.getTitleIndex.
        Glide.with(binding.root.context).load(
            if (item.titleImg.isEmpty()) {
                getXmasOnlineTitleImgUrl(XmasColorUtil.getTitleIndex(position))
            } else {
                item.onlineTitleImgUrl
            }
        ).into(binding.titleBar)

        adapter.setItems(itemList)

        // The purchase button shows only in the section at adapter position 1, and only for users
        // who are not Pro.
        binding.purchaseButton.isVisible = position == 1 && !ProManager.isPro()

        val color = XmasColorUtil.getBgColor(item, position)
        // The first section has no predecessor, so it compares its color with itself when the
        // badge is chosen.
        val prevColor = if (prevItem == null) color else XmasColorUtil.getBgColor(prevItem, position - 1)

        binding.root.setBackgroundColor(Color.parseColor(color))
        // two items per row, each row 216dp high
        binding.recyclerView.updateLayoutParams<ViewGroup.LayoutParams> {
            // For 5 items, ceil(5 / 2f) gives 3 rows, so the grid is 3 × 216dp high.
            height = ceil(item.list.size / 2f).toInt() * ScreenUtil.dpToPx(216)
        }
        updateBadge(XmasColorUtil.getBadge(color, prevColor))

        binding.recyclerView.requestLayout()

        // Posting defers the first playback until after the layout pass, so getPageView can find
        // the grid child for index 0.
        itemView.post(::resetPlayerAfterLayout)
    }

    private fun updateBadge(layoutKind: Int) {
        when (layoutKind) {
            0 -> {
                binding.spanGroup.isVisible = false
            }

            1 -> {
                binding.spanGroup.isVisible = true
                binding.spanOne.setImageResource(R.drawable.classify_bg_red_serrated)
            }

            else -> {
                binding.spanGroup.isVisible = true
                binding.spanOne.setImageResource(R.drawable.classify_bg_green_serrated)
            }
        }
    }

    /**
     * Stops whatever is playing before starting again at the tapped index.
     */
    private fun replay(index: Int) {
        player.stop()
        player.tryPlayFrom(index)
    }

    /**
     * Returns tryPlayFrom's result, which onPageCompleted uses to tell when no next item can be
     * played.
     */
    private fun seek(index: Int): Boolean {
        return player.tryPlayFrom(index)
    }

    /**
     * Only an idle player is restarted, and always from index 0; a running video keeps playing.
     */
    override fun resume() {
        if (!player.isPlaying()) {
            itemView.post(::resetPlayerAfterReplay)
        }
    }

    private fun resetPlayerAfterReplay() {
        player.tryPlayFrom(0)
    }

    private fun resetPlayerAfterLayout() {
        seek(0)
    }
}
