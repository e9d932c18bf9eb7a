/*
 * Plays the videos of a horizontal strip of theme items one after another through a
 * PagedVideoPlayer. Its PageSource answers from the holder's own items list, so that list has to
 * be set before the player is asked to play. Playback starts at index 0 on bind, at the first
 * fully visible item when a scroll settles or the holder is shown, and at the tapped item on
 * replay. When an item finishes, playback moves to the next item, and if that cannot start it goes
 * back to the first item.
 */
package com.welnolix.perfectme.theme.halloween.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.adapter.itemdecoration.HorizontalDecoration
import com.welnolix.perfectme.bean.theme.ThemeItem
import com.welnolix.perfectme.bean.theme.halloween.Kind4Group
import com.welnolix.perfectme.databinding.ItemHalloweenKind4Binding
import com.welnolix.perfectme.util.ScreenUtil
import com.welnolix.perfectme.theme.bindTitleName
import com.welnolix.perfectme.theme.bindTitleNum
import com.welnolix.perfectme.theme.thumb
import com.welnolix.perfectme.theme.halloween.HalloweenVM
import com.welnolix.video.view.CenterLinearLayoutManager
import app.preload.PagedVideoPlayer
import app.preload.ViewSupplier
import com.welnolix.perfectme.theme.file

class Kind4Holder(view: View, viewModel: HalloweenVM) : HalloweenHolder(view) {
    private val context = view.context
    /**
     * Replay stops the current playback before starting at the tapped position.
     */
    private val adapter = Kind4Adapter(context, viewModel) { position ->
        preloadItem(position)
    }
    private val binding = ItemHalloweenKind4Binding.bind(view)
    private val layoutManager = CenterLinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    /**
     * Kept separate from the adapter's list because the PageSource reads from this one.
     */
    private var items: List<ThemeItem> = listOf()

    private val preloader =
        PagedVideoPlayer(context, object : PagedVideoPlayer.PageSource {
            override fun getPageCount(tag: String?): Int = items.size

            override fun getRemoteUrl(tag: String?, pos: Int): String? {
                // Positions past the end get null rather than an exception.
                if (pos >= items.size) {
                    return null
                }
                // The remote video comes from the item's res field, while the adapter's thumbnail
                // is loaded from its thumb field.
                return items[pos].res.thumb()
            }

            override fun getPageView(tag: String?, pos: Int): ViewSupplier? {
                // Returns null when that row is not laid out, for example when it is scrolled off
                // screen.
                return binding.recycler.findViewHolderForAdapterPosition(pos) as? ViewSupplier
            }

            override fun onPageCompleted(tag: String?, pos: Int) {
                // If starting the next position fails, playback starts again from the first item.
                if (!preloadPreviousItem(pos + 1)) {
                    preloadPreviousItem(0)
                }
            }

            override fun getLocalPath(tag: String?, pos: Int): String? {
                if (pos >= items.size) {
                    return null
                }
                return items[pos].file().absolutePath
            }
        })

    init {
        binding.recycler.adapter = adapter
        binding.recycler.layoutManager = layoutManager
        binding.recycler.addItemDecoration(
            HorizontalDecoration(ScreenUtil.dp2px(12), ScreenUtil.dp2px(20), ScreenUtil.dp2px(20))
        )
        binding.recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Playback only follows the list once scrolling has settled, not on every scroll
                // frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    preloadVisible()
                }
            }
        })
        binding.recycler.itemAnimator = null

    }

    /**
     * Unlike preloadPreviousItem, this stops the player before starting at the new position.
     */
    private fun preloadItem(pos: Int): Boolean {
        preloader.stop()
        return preloader.tryPlayFrom(pos)
    }

    private fun preloadPreviousItem(pos: Int): Boolean {
        return preloader.tryPlayFrom(pos)
    }

    private fun preloadVisible() {
        // LinearLayoutManager returns NO_POSITION (-1) when no item is fully visible, and that
        // value is passed on unchanged.
        preloadPreviousItem(layoutManager.findFirstCompletelyVisibleItemPosition())
    }

    override fun onShow() {
        super.onShow()
        preloadVisible()
    }

    fun bindGroup(group: Kind4Group) {
        // The items are set before the adapter and before playback starts, so that the PageSource
        // already sees the new list.
        items = group.items
        adapter.items = group.items
        group.bindTitleName(binding.titleName)
        group.bindTitleNum(binding.titleNum)
        preloadPreviousItem(0)
    }

}
