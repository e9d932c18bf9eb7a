/*
 * Binds one themed section: a numbered title, a title image loaded with Glide, a two-column grid
 * of tiles from ListItemAdapter, and a purchase button. A PagedVideoPlayer plays the tiles' videos
 * inside the views that the grid's holders supply. bindItem swaps the tile list and then, after a
 * posted step, restarts playback from the first tile. resume restarts playback only when nothing
 * is playing. A tile's replay button stops the player and starts again from that tile.
 */
package com.welnolix.perfectme.theme.ui.springfes

import android.view.View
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
import com.welnolix.perfectme.bean.theme.xmas.XmasListItemBean
import com.welnolix.perfectme.bean.theme.xmas.onlineTitleImgUrl
import com.welnolix.perfectme.databinding.ViewThemeSpringFesListItemBinding
import com.welnolix.perfectme.theme.ui.xmas.Resumable
import com.bumptech.glide.Glide

class ListHolder(
    view: View,
    onClickTry: (clickParam: ClickParam) -> Unit,
    onClickBilling: () -> Unit
) : RecyclerView.ViewHolder(view), Resumable {

    private val binding = ViewThemeSpringFesListItemBinding.bind(view)

    /**
     * Passing replay lets each tile's replay button restart playback at its own index.
     */
    private val itemAdapter = ListItemAdapter(view.context, onClickTry, this::replay)

    /**
     * Must hold the same list given to itemAdapter, because the player indexes tiles and grid
     * holders by the same position.
     */
    private var items: List<ThemeItem> = emptyList()

    private var item: XmasListItemBean? = null

    init {
        binding.recycler.adapter = itemAdapter
        binding.recycler.layoutManager = GridLayoutManager(view.context, 2, RecyclerView.VERTICAL, false)
        binding.purchaseButton.toOpenPurchase = {
            onClickBilling.invoke()
        }
    }

    private fun replay(position: Int) {
        // Stops the current tile first, so starting from the tapped tile does not overlap the one
        // still playing.
        pagerAdapter.stop()
        pagerAdapter.tryPlayFrom(position)
    }

    private fun scrollPagerToStart() {
        pagerAdapter.tryPlayFrom(0)
    }

    override fun resume() {
        if (!pagerAdapter.isPlaying()) {
            // Posted so the grid has laid out its holders before the player looks them up by
            // position.
            itemView.post {
                resetPager()
            }
        }
    }

    private fun resetPager() {
        pagerAdapter.tryPlayFrom(0)
    }

    fun bindItem(position: Int, item: XmasListItemBean) {
        this.item = item
        this.items = item.list

        // The position is the outer list's position, and the banner takes 0, so the first section
        // reads "1." followed by its title.
        binding.title.text = "$position." + item.title.localize()

        Glide.with(binding.root.context)
            .load(item.onlineTitleImgUrl)
            .into(binding.titleBar)

        itemAdapter.setItems(items)

        // Shown only on the section at position 1, and only to users who are not pro.
        binding.purchaseButton.visibility = if (position == 1 && !ProManager.isPro()) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // Deferred until after the new grid has laid out, so the first tile's view exists when
        // playback starts.
        itemView.post {
            scrollPagerToStart()
        }
    }

    /**
     * The player reads items at call time, so it always follows the latest bindItem list. It plays
     * the tiles' res files one after another (downloading a missing one first), from the first again
     * after the last.
     */
    private val pagerAdapter: PagedVideoPlayer = PagedVideoPlayer(view.context, object : PagedVideoPlayer.PageSource {
        // The url argument is not used; there is one page per tile.
        override fun getPageCount(url: String?): Int {
            return items.size
        }

        override fun getRemoteUrl(url: String?, position: Int): String {
            // The remote address comes from the tile's res, through getRelUrls and then
            // getUseFileUrl.
            return ResourceUrlUtil.getUseFileUrl(items[position].getRelUrls(items[position].res))
        }

        override fun getLocalPath(url: String?, position: Int): String {
            return items[position].getLocalPath(items[position].res)
        }

        override fun getPageView(url: String?, position: Int): ViewSupplier? {
            // Gives null when the tile's holder is not laid out or is not a ViewSupplier.
            return binding.recycler.findViewHolderForAdapterPosition(position).let {
                it as? ViewSupplier
            }
        }

        override fun onPageCompleted(url: String?, position: Int) {
            if (!pagerAdapter.tryPlayFrom(position + 1)) pagerAdapter.tryPlayFrom(0)
        }
    })
}
