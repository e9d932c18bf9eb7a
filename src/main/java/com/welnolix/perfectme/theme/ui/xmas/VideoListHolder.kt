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
import com.welnolix.perfectme.bean.theme.xmas.getOnlineTitleImgUrl
import com.welnolix.perfectme.bean.theme.xmas.getXmasOnlineTitleImgUrl
import com.welnolix.perfectme.databinding.ViewThemeXmasVideoListItemBinding
import com.welnolix.perfectme.ktutil.dp
import com.welnolix.perfectme.theme.ui.newyear.getLocalPath
import com.bumptech.glide.Glide
import fileurl.FileUrls
import player.PlayerTag
import player.VideoPlayer
import vip.VipUtil
import kotlin.math.ceil

/**
 * Row of the theme page that shows a grid of video items and plays them in turn with one
 * VideoPlayer, looping back to the first item when playback reaches the end.
 */
class VideoListHolder(
    view: View,
    onClickTry: (ClickParam) -> Unit,
    onClickBilling: () -> Unit
) : RecyclerView.ViewHolder(view), Resumable {

    private var items: XmasVideoListItemBean? = null
    private val binding = ViewThemeXmasVideoListItemBinding.bind(view)
    private val adapter = VideoListAdapter(view.context, onClickTry, ::replay)

    /**
     * Backs every player callback below; replaced on each bind, so positions the player asks for
     * refer to the list of the latest bind.
     */
    private var itemList: List<ThemeItem> = emptyList()

    private val player = VideoPlayer(view.context, object : VideoPlayer.Callback {
        override fun getCount(tag: String): Int {
            return itemList.size
        }

        override fun getUrl(tag: String, pos: Int): String {
            val bean = itemList[pos]
            return FileUrls.getUseFileUrl(bean.getRelUrls(bean.res))
        }

        override fun getLocalPath(tag: String, pos: Int): String {
            val bean = itemList[pos]
            return bean.getLocalPath(bean.res)
        }

        override fun getPlayerItem(tag: String, pos: Int): PlayerTag? {
            // Asks the inner grid for the view at this position; an item that is off screen or not
            // laid out yet has no view, so null is returned.
            val view = binding.recyclerView.findViewByPosition(pos)
            return if (view?.tag is PlayerTag) {
                view.tag as? PlayerTag
            } else {
                null
            }
        }

        override fun onItemEnd(tag: String, pos: Int) {
            // when the next item can't be played, start over from the first one
            if (!seek(pos + 1)) {
                seek(0)
            }
        }
    })

    /**
     * Any page change restarts playback at index 0, whatever tag or position was reported.
     */
    private var playerCallback: (String, Int) -> Unit = { tag, pos ->
        player.seekTo(0)
    }

    init {
        binding.recyclerView.adapter = adapter
        binding.purchaseBtn.toOpenPurchase = onClickBilling
        player.setOnPageChangedListener(playerCallback)
    }

    fun bind(
        position: Int,
        item: XmasVideoListItemBean,
        prevItem: XmasItemBean?
    ) {
        this.items = item
        this.itemList = item.list

        // The adapter position is used as the visible number, e.g. position 3 gives a title
        // starting with "3.".
        binding.titleText.text = "$position." + item.title.localize()

        // With no titleImg of its own, the title image falls back to a shared one picked by
        // position.
        Glide.with(binding.root.context).load(
            if (item.titleImg.isEmpty()) {
                getXmasOnlineTitleImgUrl(XmasUtil.titleKey(position))
            } else {
                item.getOnlineTitleImgUrl()
            }
        ).into(binding.titleBar)

        adapter.setItems(itemList)

        // The purchase button appears only in the first content row, and only for users without
        // VIP.
        binding.purchaseBtn.isVisible = position == 1 && !VipUtil.isVip()

        val color = XmasUtil.colorFor(item, position)
        // The first row has no previous item, so its own color stands in and the badge compares
        // the color with itself.
        val prevColor = if (prevItem == null) color else XmasUtil.colorFor(prevItem, position - 1)

        binding.root.setBackgroundColor(Color.parseColor(color))
        // two items per row, each row 216dp high
        binding.recyclerView.updateLayoutParams<ViewGroup.LayoutParams> {
            // Example: 5 items give ceil(2.5) = 3 rows, so 3 × 216dp.
            height = ceil(item.list.size / 2f).toInt() * 216.dp
        }
        updateBadge(XmasUtil.layoutKind(color, prevColor))

        binding.recyclerView.requestLayout()

        // Playback starts only after the posted layout pass, when the grid views the player looks
        // up exist.
        itemView.post(::resetPlayerAfterLayout)
    }

    /**
     * Kind 0 hides the badge; 1 shows the red serrated edge; any other value shows the green one.
     */
    private fun updateBadge(layoutKind: Int) {
        when (layoutKind) {
            0 -> {
                binding.span.isVisible = false
            }

            1 -> {
                binding.span.isVisible = true
                binding.spanOne.setImageResource(R.drawable.classify_bg_red_serrated)
            }

            else -> {
                binding.span.isVisible = true
                binding.spanOne.setImageResource(R.drawable.classify_bg_green_serrated)
            }
        }
    }

    private fun replay(index: Int) {
        player.selectAt(index)
    }

    private fun seek(index: Int): Boolean {
        return player.seekTo(index)
    }

    /**
     * Restarts from the first item on a later frame only when the player reports it is not ready;
     * a ready player is left alone.
     */
    override fun resumeIfNeeded() {
        if (!player.isReady) {
            itemView.post(::resetPlayerAfterReplay)
        }
    }

    private fun resetPlayerAfterReplay() {
        player.seekTo(0)
    }

    private fun resetPlayerAfterLayout() {
        seek(0)
    }
}
