/*
 * The player gets everything from items through its PageSource: the count, the URLs and paths, and
 * the cell containers found in recyclerView. bind must set items before the posted tryPlayFrom(0)
 * runs. When a page finishes, onPageCompleted calls the player directly. A replay tap goes through
 * replay, which stops the player first. resume starts again at 0 only when nothing plays, and the
 * purchase button shows only in row 1 to users who are not pro.
 */
package com.welnolix.perfectme.theme.ui.valentine

import android.view.View
import androidx.core.view.isGone
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.preload.PagedVideoPlayer
import app.preload.ViewSupplier
import com.welnolix.perfectme.data.ProManager
import com.welnolix.perfectme.theme.ui.xmas.getLocalPath
import com.welnolix.perfectme.theme.ui.xmas.getRelUrls
import resource.ResourceUrlUtil
import com.welnolix.perfectme.bean.ClickParam
import com.welnolix.perfectme.bean.theme.ThemeItem
import com.welnolix.perfectme.bean.theme.xmas.XmasListItemBean
import com.welnolix.perfectme.bean.theme.xmas.onlineTitleImgUrl
import com.welnolix.perfectme.databinding.ViewThemeValentineListItemBinding
import com.welnolix.perfectme.theme.ui.xmas.Resumable
import com.bumptech.glide.Glide

/**
 * Shows a numbered, titled two-column grid of theme items and plays their videos through
 * PagedVideoPlayer (one after another, from the first again after the last).
 */
class ListHolder(view: View, onClickTry: (ClickParam) -> Unit, onClickBilling: () -> Unit) : RecyclerView.ViewHolder(view), Resumable {
    private var item: XmasListItemBean? = null
    private val binding = ViewThemeValentineListItemBinding.bind(view)

    /**
     * Empty until bind, so before that the player sees zero pages.
     */
    private var items = listOf<ThemeItem>()

    private val adapter = ListItemAdapter(view.context, onClickTry) { replay(it) }

    private val player: PagedVideoPlayer = PagedVideoPlayer(view.context, object : PagedVideoPlayer.PageSource {
        override fun getPageCount(tag: String?): Int = items.size

        override fun getRemoteUrl(tag: String?, pos: Int): String {
            // pos must be within items, otherwise the lookup throws.
            val item = items[pos]
            // Built from the item's relative res URL. getLocalPath below gives the on-device path
            // for the same res.
            val videoPath = ResourceUrlUtil.getUseFileUrl(item.getRelUrls(item.res))
            return videoPath
        }

        override fun getLocalPath(tag: String?, pos: Int): String {
            val item = items[pos]
            return item.getLocalPath(item.res)
        }

        // Returns null while the cell at pos is not laid out or does not implement ViewSupplier.
        override fun getPageView(tag: String?, pos: Int): ViewSupplier? {
            return binding.recyclerView.findViewHolderForAdapterPosition(pos) as? ViewSupplier
        }

        override fun onPageCompleted(tag: String?, pos: Int) {
            // With 4 items, finishing pos 3 tries 4, and on false playback starts over at 0.
            if (!player.tryPlayFrom(pos + 1)) player.tryPlayFrom(0)
        }
    })

    init {
        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = GridLayoutManager(view.context, 2, RecyclerView.VERTICAL, false)
        binding.purchaseButton.toOpenPurchase = onClickBilling
    }

    /**
     * This is the adapter's onClickReplay. Tapping the replay control in cell 2 calls replay(2),
     * which stops the current video before starting there.
     */
    private fun replay(index: Int) {
        player.stop()
        player.tryPlayFrom(index)
    }

    /**
     * Posted so the start runs after pending view work, when getPageView has a chance to find
     * laid-out cells.
     */
    override fun resume() {
        if (!player.isPlaying()) {
            itemView.post {
                player.tryPlayFrom(0)
            }
        }
    }

    fun bind(position: Int, item: XmasListItemBean) {
        this.item = item
        items = item.list
        // For example, position 3 gives text starting with "3.".
        binding.titleText.text = "$position." + item.title.localize()
        Glide.with(binding.root.context).load(item.onlineTitleImgUrl).into(binding.titleBar)
        adapter.setItems(items)
        // Hidden for every row but 1, and for pro users.
        binding.purchaseButton.isGone = position != 1 || ProManager.isPro()
        // Starts at the first item without stopping first, unlike replay.
        itemView.post { player.tryPlayFrom(0) }
    }
}
