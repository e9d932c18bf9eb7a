/*
 * Shows a numbered, titled two-column grid of a bean's theme items and plays their videos one
 * after another with PagedVideoPlayer. The player reads the page count, the remote URL and the
 * local path from items when it needs them, and finds each cell's video container through the
 * recycler's view holders. bindItem must replace items before its posted tryPlayFrom(0) runs. Taps
 * on a cell's replay control stop the player and restart it at that index, and resume restarts
 * from 0 only while nothing plays.
 */
package com.welnolix.perfectme.theme.ui.springfes

import android.view.View
import androidx.core.view.isGone
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.preload.PagedVideoPlayer
import app.preload.ViewSupplier
import com.welnolix.perfectme.theme.ui.xmas.getLocalPath
import com.welnolix.perfectme.theme.ui.xmas.getRelUrls
import resource.ResourceUrlUtil
import com.welnolix.perfectme.data.ProManager
import com.welnolix.perfectme.bean.ClickParam
import com.welnolix.perfectme.bean.theme.ThemeItem
import com.welnolix.perfectme.bean.theme.xmas.XmasVideoListItemBean
import com.welnolix.perfectme.bean.theme.xmas.onlineTitleImgUrl
import com.welnolix.perfectme.databinding.ViewThemeSpringFesVideoListItemBinding
import com.welnolix.perfectme.theme.ui.xmas.Resumable
import com.bumptech.glide.Glide

class VideoListHolder(view: View, onClickTry: (ClickParam) -> Unit, onClickBilling: () -> Unit) : RecyclerView.ViewHolder(view), Resumable {
    private var bean: XmasVideoListItemBean? = null
    private val binding = ViewThemeSpringFesVideoListItemBinding.bind(view)
    /**
     * Read by the PageSource callbacks, so the page count stays 0 until bindItem runs.
     */
    private var items = listOf<ThemeItem>()

    private val adapter = ListItemAdapter(view.context, onClickTry) { replay(it) }
    private val player: PagedVideoPlayer = PagedVideoPlayer(view.context, object : PagedVideoPlayer.PageSource {
        override fun getPageCount(tag: String?): Int {
            return items.size
        }

        override fun getRemoteUrl(tag: String?, pos: Int): String {
            // pos must be within items; an index past the end throws IndexOutOfBoundsException.
            val item = items[pos]
            val videoPath = ResourceUrlUtil.getUseFileUrl(item.getRelUrls(item.res))
            return videoPath
        }

        override fun getLocalPath(tag: String?, pos: Int): String {
            val item = items[pos]
            val localPath = item.getLocalPath(item.res)
            return localPath
        }

        override fun getPageView(tag: String?, pos: Int): ViewSupplier? {
            // Returns null while the cell at pos is not laid out or does not implement
            // ViewSupplier.
            return binding.recycler.findViewHolderForAdapterPosition(pos) as? ViewSupplier
        }

        // playAt returns tryPlayFrom's Boolean. With 3 items, finishing pos 2 asks for 3, and a
        // false result sends playback back to 0.
        override fun onPageCompleted(tag: String?, pos: Int) {
            // Advance to the next item, wrapping around to the first one.
            if (!playAt(pos + 1)) playAt(0)
        }
    })

    init {
        binding.recycler.adapter = adapter
        binding.recycler.layoutManager = GridLayoutManager(view.context, 2, RecyclerView.VERTICAL, false)
        binding.purchaseButton.toOpenPurchase = onClickBilling
    }

    /**
     * Invoked by the adapter with a cell's index. Stopping first sets it apart from resume and
     * bindItem, which call tryPlayFrom without stopping.
     */
    private fun replay(index: Int) {
        player.stop()
        player.tryPlayFrom(index)
    }

    private fun playAt(index: Int) = player.tryPlayFrom(index)

    /**
     * The start is posted so it runs after the work already queued on the view, which gives the
     * recycler a chance to lay out the cells that getPageView looks up.
     */
    override fun resume() {
        if (!player.isPlaying()) {
            itemView.post {
                player.tryPlayFrom(0)
            }
        }
    }

    fun bindItem(position: Int, bean: XmasVideoListItemBean) {
        this.bean = bean
        // Replaced before the adapter and the player are touched, so the PageSource already sees
        // the new list.
        items = bean.list
        binding.title.text = "$position." + bean.title.localize()
        Glide.with(binding.root.context).load(bean.onlineTitleImgUrl).into(binding.titleBar)
        adapter.setItems(items)
        // Visible only when position is 1 and the user is not pro; position 2 hides it either way.
        binding.purchaseButton.isGone = position != 1 || ProManager.isPro()
        itemView.post { player.tryPlayFrom(0) }
    }
}
