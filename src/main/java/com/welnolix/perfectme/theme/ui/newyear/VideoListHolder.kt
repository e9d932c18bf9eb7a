/*
 * Shows one titled section as a two-column grid of theme videos and plays them one after another
 * through a PagedVideoPlayer. bind stores the list, passes it to ListItemAdapter and posts
 * playback from the first cell. The PageSource reads URLs, local paths and cell views by grid
 * position from that same list. When a video ends, the next one is tried, falling back to the
 * first; tapping a cell calls replay to restart at that cell.
 */
package com.welnolix.perfectme.theme.ui.newyear

import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.data.ProManager
import com.welnolix.perfectme.theme.ui.xmas.getLocalPath
import com.welnolix.perfectme.bean.ClickParam
import com.welnolix.perfectme.bean.theme.ThemeItem
import com.welnolix.perfectme.bean.theme.xmas.XmasVideoListItemBean
import com.welnolix.perfectme.bean.theme.xmas.onlineTitleImgUrl
import com.welnolix.perfectme.databinding.ViewThemeNewyearVideoListItemBinding
import com.welnolix.perfectme.theme.ui.xmas.Resumable
import com.welnolix.perfectme.theme.ui.xmas.getRelUrls
import com.bumptech.glide.Glide
import app.preload.PagedVideoPlayer
import app.preload.ViewSupplier
import resource.ResourceUrlUtil

class VideoListHolder(
    view: View,
    onClickTry: (ClickParam) -> Unit,
    onClickBilling: () -> Unit
) : RecyclerView.ViewHolder(view), Resumable {
    private val binding = ViewThemeNewyearVideoListItemBinding.bind(view)
    private val adapter = ListItemAdapter(view.context, onClickTry, ::replay)
    private val player: PagedVideoPlayer
    /**
     * The same list given to the adapter; PageSource indexes it directly, so positions in the grid
     * and in the player match only while both come from one bind.
     */
    private var items: List<ThemeItem> = emptyList()

    private var currentItem: XmasVideoListItemBean? = null

    init {
        val callback = object : PagedVideoPlayer.PageSource {
            override fun getPageView(tag: String?, pos: Int): ViewSupplier? {
                // Null for cells with no attached holder, such as ones scrolled out of the grid.
                return binding.recycler.findViewHolderForAdapterPosition(pos) as? ViewSupplier
            }

            override fun getRemoteUrl(tag: String?, pos: Int): String {
                // Builds the remote URL from the item's relative URLs for its res through
                // ResourceUrlUtil.getUseFileUrl.
                return items[pos].let { ResourceUrlUtil.getUseFileUrl(it.getRelUrls(it.res)) }
            }

            override fun getPageCount(tag: String?): Int = items.size

            override fun onPageCompleted(tag: String?, pos: Int) {
                // If playing the next position fails, playback starts again at 0. With 4 items,
                // finishing position 3 tries 4 and then 0.
                if (!playAt(pos + 1)) playAt(0)
            }

            override fun getLocalPath(tag: String?, pos: Int): String {
                return items[pos].let { it.getLocalPath(it.res) }
            }
        }
        player = PagedVideoPlayer(view.context, callback)
        binding.recycler.adapter = adapter
        binding.recycler.layoutManager = GridLayoutManager(view.context, 2, RecyclerView.VERTICAL, false)
        binding.purchaseButton.toOpenPurchase = onClickBilling
    }

    private fun replay(index: Int) {
        // Stops the running video first, so the tapped cell starts fresh even if it is the one
        // already playing.
        player.stop()
        player.tryPlayFrom(index)
    }

    private fun playAt(pos: Int): Boolean {
        return player.tryPlayFrom(pos)
    }

    override fun resume() {
        // Posted so the grid's cells are laid out before the player looks them up.
        if (!player.isPlaying()) itemView.post { playAt(0) }
    }

    fun bind(i: Int, item: XmasVideoListItemBean) {
        currentItem = item
        items = item.list
        binding.title.text = "$i." + item.title.localize()
        Glide.with(binding.root.context).load(item.onlineTitleImgUrl)
            .into(binding.titleBar)
        adapter.setItems(items)
        // Shown only in the first section, and only for users who are not Pro.
        binding.purchaseButton.isVisible = i == 1 && !ProManager.isPro()
        // Posted after setItems so the grid has bound its cells before playback starts at the
        // first one.
        itemView.post { playAt(0) }
    }
}
