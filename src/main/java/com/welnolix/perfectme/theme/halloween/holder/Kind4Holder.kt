package com.welnolix.perfectme.theme.halloween.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.adapter.itemdecoration.HorizontalDecoration
import com.welnolix.perfectme.bean.theme.ThemeItem
import com.welnolix.perfectme.bean.theme.halloween.Kind4Group
import com.welnolix.perfectme.databinding.ItemHalloweenKind4Binding
import com.welnolix.perfectme.ktutil.DpUtil
import com.welnolix.perfectme.theme.bindTitleName
import com.welnolix.perfectme.theme.bindTitleNum
import com.welnolix.perfectme.theme.thumb
import com.welnolix.perfectme.theme.halloween.HalloweenVM
import com.welnolix.video.view.CenterLinearLayoutManager
import preload.VideoContainerProvider
import preload.VideoPreloader

class Kind4Holder(view: View, viewModel: HalloweenVM) : HalloweenHolder(view) {
    private val context = view.context
    private val adapter = Kind4Adapter(context, viewModel) { position ->
        preloadItem(position)
    }
    private val binding = ItemHalloweenKind4Binding.bind(view)
    private val layoutManager = CenterLinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    private var items: List<ThemeItem> = listOf()

    /**
     * Only the new position is redrawn; the previous one is left as is.
     */
    private val changeListener: (String, Int) -> Unit = { from, to ->
        adapter.notifyItemChanged(to)
    }

    private val preloader =
        VideoPreloader(context, object : VideoPreloader.Callback {
            override fun getCount(tag: String): Int = items.size

            override fun getUrl(tag: String, pos: Int): String? {
                // Positions past the current list give null rather than throwing, since stale
                // callbacks can carry indexes from an earlier list.
                if (pos >= items.size) {
                    return null
                }
                return items[pos].res.thumb()
            }

            override fun getContainer(tag: String, pos: Int): VideoContainerProvider? {
                // Null when the item is off screen and has no bound holder.
                return binding.recycler.findViewHolderForAdapterPosition(pos) as? VideoContainerProvider
            }

            // Moves on to the next item, wrapping around to the first one
            override fun onComplete(tag: String, pos: Int) {
                // When play reports failure for the next position, such as past the end, playback
                // wraps to item 0.
                if (!preloadPreviousItem(pos + 1)) {
                    preloadPreviousItem(0)
                }
            }

            override fun getLocalPath(tag: String, pos: Int): String? {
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
            HorizontalDecoration(DpUtil.dp2px(12), DpUtil.dp2px(20), DpUtil.dp2px(20))
        )
        binding.recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Preloading waits for scrolling to stop so skimmed-over items are not started.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    preloadVisible()
                }
            }
        })
        binding.recycler.itemAnimator = null

        preloader.setOnChangeListener(changeListener)
    }

    private fun preloadItem(pos: Int): Boolean {
        return preloader.replay(pos)
    }

    private fun preloadPreviousItem(pos: Int): Boolean {
        return preloader.play(pos)
    }

    private fun preloadVisible() {
        // When no item is fully visible this passes -1 to play.
        preloadPreviousItem(layoutManager.findFirstCompletelyVisibleItemPosition())
    }

    override fun onShow() {
        super.onShow()
        preloadVisible()
    }

    fun bindGroup(group: Kind4Group) {
        // The callback's list is set before the adapter's so count and path lookups match what the
        // adapter shows.
        items = group.items
        adapter.items = group.items
        group.bindTitleName(binding.titleName)
        group.bindTitleNum(binding.titleNum)
        // A new group always starts playing from its first item.
        preloadPreviousItem(0)
    }

}
