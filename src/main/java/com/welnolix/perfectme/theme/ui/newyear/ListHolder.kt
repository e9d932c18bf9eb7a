/*
 * Binds one themed list row: a title, a title image, a two-column grid of ThemeItem previews and
 * an optional purchase button. A PagedVideoPlayer plays the previews one grid cell at a time. It
 * reads URLs, local paths and target views from the items list that bindItem replaces, and moves
 * to the next cell when a page completes. Tapping a cell's replay control restarts the player at
 * that cell, and resume starts it again from the first cell when it is idle.
 */
package com.welnolix.perfectme.theme.ui.newyear

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.welnolix.perfectme.bean.ClickParam
import com.welnolix.perfectme.bean.theme.ThemeItem
import com.welnolix.perfectme.bean.theme.xmas.XmasListItemBean
import com.welnolix.perfectme.bean.theme.xmas.onlineTitleImgUrl
import com.welnolix.perfectme.data.ProManager
import com.welnolix.perfectme.theme.ui.xmas.getLocalPath
import com.welnolix.perfectme.theme.ui.xmas.getRelUrls
import resource.ResourceUrlUtil
import com.welnolix.perfectme.databinding.ViewThemeNewyearListItemBinding
import com.welnolix.perfectme.theme.ui.xmas.Resumable
import com.bumptech.glide.Glide
import app.preload.PagedVideoPlayer
import app.preload.ViewSupplier

class ListHolder(
    view: View,
    onClickTry: (ClickParam) -> Unit,
    onClickBilling: () -> Unit
): ViewHolder(view), Resumable {
    private val binding = ViewThemeNewyearListItemBinding.bind(view)

    private val carousel: PagedVideoPlayer

    private val adapter = ListItemAdapter(view.context, onClickTry, ::replay)

    /**
     * The carousel's page source reads this same field, so after a bindItem call every later
     * callback indexes the new list.
     */
    private var items: List<ThemeItem> = emptyList()

    private lateinit var bean: XmasListItemBean

    init {
        carousel = PagedVideoPlayer(
            view.context,
            object : PagedVideoPlayer.PageSource {
                // Indexes follow the current items list, so callbacks stay within 0 until items.size.
                override fun getPageCount(tag: String?): Int = items.size

                override fun getRemoteUrl(tag: String?, pos: Int): String {
                    return items[pos].let { item -> ResourceUrlUtil.getUseFileUrl(item.getRelUrls(item.res)) }
                }

                override fun getLocalPath(tag: String?, pos: Int): String {
                    return items[pos].let { item -> item.getLocalPath(item.res) }
                }

                override fun getPageView(tag: String?, pos: Int): ViewSupplier? {
                    // Returns null when the row at pos is not laid out or does not implement
                    // ViewSupplier.
                    return binding.recycler.findViewHolderForAdapterPosition(pos) as? ViewSupplier
                }

                // After the last item the previews start again from the first.
                override fun onPageCompleted(tag: String?, pos: Int) {
                    if (!carousel.tryPlayFrom(pos + 1)) carousel.tryPlayFrom(0)
                }
            }
        )

        binding.recycler.adapter = adapter
        binding.recycler.layoutManager = GridLayoutManager(view.context, 2, RecyclerView.VERTICAL, false)

        binding.purchaseButton.toOpenPurchase = onClickBilling
    }

    private fun replay(index: Int) {
        // The current preview is stopped before playback starts at the tapped cell's index.
        carousel.stop()
        carousel.tryPlayFrom(index)
    }

    override fun resume() {
        if (!carousel.isPlaying()) {
            // Posting delays the start until after pending layout, so getPageView can find grid
            // cells that are already laid out.
            itemView.post { carousel.tryPlayFrom(0) }
        }
    }

    fun bindItem(position: Int, item: XmasListItemBean) {
        bean = item

        items = item.list

        val title = item.title

        // The title starts with the adapter position, so position 2 shows "2." followed by the
        // localized title.
        binding.title.text = "$position.${title.localize()}"

        Glide.with(binding.root.context)
            .load(item.onlineTitleImgUrl)
            .into(binding.titleBar)

        // The grid adapter and the carousel get the same list, so a grid position and a carousel
        // page index name the same item.
        adapter.setItems(items)

        // The purchase button is shown only on the first list and only without VIP
        binding.purchaseButton.visibility = if (position == 1 && !ProManager.isPro()) View.VISIBLE else View.GONE

        // Each bind restarts previews from the first cell once the posted runnable runs.
        itemView.post { carousel.tryPlayFrom(0) }
    }
}
