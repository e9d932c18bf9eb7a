/*
 * Shows one themed section as a numbered title, a title image and a two-column grid of theme
 * items, and plays the items' videos one after another in the grid cells through a
 * PagedVideoPlayer. The player's PageSource reads the items field for the count, URLs and local
 * paths, so bind assigns items and hands them to the adapter before playback is posted. When a
 * cell finishes, the next one starts, and play wraps to the first cell after the last. A tapped
 * cell restarts play at its position, and resume restarts from the first cell only when nothing is
 * playing.
 */
package com.welnolix.perfectme.theme.ui.valentine

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.preload.PagedVideoPlayer
import app.preload.ViewSupplier
import com.welnolix.perfectme.data.ProManager
import com.welnolix.perfectme.theme.ui.xmas.getLocalPath
import com.welnolix.perfectme.bean.ClickParam
import com.welnolix.perfectme.bean.theme.ThemeItem
import com.welnolix.perfectme.bean.theme.xmas.XmasVideoListItemBean
import com.welnolix.perfectme.bean.theme.xmas.onlineTitleImgUrl
import com.welnolix.perfectme.databinding.ViewThemeValentineVideoListItemBinding
import com.welnolix.perfectme.theme.ui.xmas.Resumable
import com.welnolix.perfectme.theme.ui.xmas.getRelUrls
import com.bumptech.glide.Glide
import resource.ResourceUrlUtil

class VideoListHolder(
    view: View,
    onClickTry: (ClickParam) -> Unit,
    onClickBilling: () -> Unit
) : RecyclerView.ViewHolder(view), Resumable {

    private val v = ViewThemeValentineVideoListItemBinding.bind(view)

    private var currentItem: XmasVideoListItemBean? = null

    private val adapter = ListItemAdapter(view.context, onClickTry, ::replay)

    private var items = emptyList<ThemeItem>()

    private val playController: PagedVideoPlayer = PagedVideoPlayer(
        view.context,
        object : PagedVideoPlayer.PageSource {
            override fun getPageView(tag: String?, pos: Int): ViewSupplier? {
                // Returns null when the cell at pos has no attached view holder, or when its
                // holder does not implement ViewSupplier.
                return v.recyclerView.findViewHolderForAdapterPosition(pos) as? ViewSupplier
            }

            override fun getRemoteUrl(tag: String?, pos: Int): String {
                val item = items[pos]
                return ResourceUrlUtil.getUseFileUrl(item.getRelUrls(item.res))
            }

            override fun getPageCount(tag: String?): Int {
                return items.size
            }

            override fun onPageCompleted(tag: String?, pos: Int) {
                // With 4 items, finishing pos 3 asks for pos 4; when tryPlayFrom reports false
                // there, play wraps to pos 0.
                if (!advanceTo(pos + 1)) {
                    advanceTo(0)
                }
            }

            override fun getLocalPath(tag: String?, pos: Int): String {
                val item = items[pos]
                return item.getLocalPath(item.res)
            }
        },
    )

    init {
        v.recyclerView.adapter = adapter
        v.recyclerView.layoutManager = GridLayoutManager(view.context, 2, RecyclerView.VERTICAL, false)
        v.purchaseButton.toOpenPurchase = onClickBilling
    }

    fun bind(i: Int, item: XmasVideoListItemBean) {
        this.currentItem = item
        items = item.list
        v.titleText.text = "$i.${item.title.localize()}"
        Glide.with(v.root.context).load(item.onlineTitleImgUrl).into(v.titleBar)
        this.adapter.setItems(items)
        // Only the section numbered 1 shows the purchase button, and only to users who are not
        // pro.
        if (i == 1 && !ProManager.isPro()) {
            v.purchaseButton.visibility = View.VISIBLE
        } else {
            v.purchaseButton.visibility = View.GONE
        }

        // Posting defers the start until the grid has had a chance to lay out the new items, so
        // their view holders can be found by position.
        itemView.post {
            playController.tryPlayFrom(0)
        }
    }

    override fun resume() {
        if (!playController.isPlaying()) {
            // 之前没在播放视频
            itemView.post {
                playController.tryPlayFrom(0)
            }
        }
    }

    private fun replay(pos: Int) {
        playController.stop()
        playController.tryPlayFrom(pos)
    }

    private fun advanceTo(index: Int) = playController.tryPlayFrom(index)
}
