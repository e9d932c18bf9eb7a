package com.welnolix.perfectme.theme.ui.newyear

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.welnolix.perfectme.bean.ClickParam
import com.welnolix.perfectme.bean.theme.ThemeItem
import com.welnolix.perfectme.bean.theme.xmas.XmasListItemBean
import com.welnolix.perfectme.bean.theme.xmas.getOnlineTitleImgUrl
import com.welnolix.perfectme.databinding.ViewThemeNewyearListItemBinding
import com.welnolix.perfectme.theme.ui.xmas.Resumable
import com.bumptech.glide.Glide
import preview.PreviewHolder
import preview.PreviewPlayer
import vip.VipState

/**
 * Section with a title, a two-column grid of theme items and an optional purchase button; it
 * autoplays item previews.
 */
class ListHolder(
    view: View,
    onClickTry: (ClickParam) -> Unit,
    onClickBilling: () -> Unit
): ViewHolder(view), Resumable {
    private val binding = ViewThemeNewyearListItemBinding.bind(view)

    private val carousel: PreviewPlayer

    private val adapter = ListItemAdapter(view.context, onClickTry, ::replay)

    private var items: List<ThemeItem> = emptyList()

    private lateinit var bean: XmasListItemBean

    init {
        carousel = PreviewPlayer(
            view.context,
            object : PreviewPlayer.Callback {
                override fun getThumbUrl(i: Int): String {
                    // Indexes follow the current items list, so callbacks must stay within 0 until
                    // items.size.
                    return items[i].let { item -> ThemeItemUrls.getUrl(item, item.thumb) }
                }

                override fun getLastIndex(): Int {
                    // Empty items give -1 here, so the player sees no valid index.
                    return itemCount() - 1
                }

                override fun getVideoUrl(i: Int): String {
                    return items[i].let { item -> ThemeItemUrls.getUrl(item, item.res) }
                }

                override fun getHolder(i: Int): PreviewHolder? {
                    // Returns null when the row at i is not laid out or does not implement
                    // PreviewHolder.
                    return binding.recycler.findViewHolderForAdapterPosition(i) as? PreviewHolder
                }

                override fun getFirstIndex(): Int {
                    return 0
                }

                private fun itemCount() = items.size
            }
        )

        binding.recycler.adapter = adapter
        binding.recycler.layoutManager = GridLayoutManager(view.context, 2, RecyclerView.VERTICAL, false)

        binding.purchaseBtn.toOpenPurchase = onClickBilling
    }

    /**
     * Stops the current preview before jumping, so only one item plays at a time.
     */
    private fun replay(i: Int) {
        carousel.stop()
        carousel.playAt(i)
    }

    /**
     * Restarts from the first item only when nothing is playing, so a running preview is not
     * interrupted.
     */
    override fun resume() {
        if (!carousel.isPlaying()) {
            itemView.post { carousel.start(0) }
        }
    }

    fun bindItem(position: Int, item: XmasListItemBean) {
        // Kept for later use; binding must happen before any read, or lateinit access throws.
        bean = item

        items = item.list

        val title = item.title

        // Position is the adapter position, which already counts the banner header, so the first
        // section shows as 1.
        binding.title.text = "$position.${title.localize()}"

        Glide.with(binding.root.context)
            .load(item.getOnlineTitleImgUrl())
            .into(binding.titleBar)

        adapter.setItems(items)

        // The purchase button is shown only on the first list and only without VIP
        binding.purchaseBtn.visibility = if (position == 1 && !VipState.isVip()) View.VISIBLE else View.GONE

        // Posted so the grid has laid out its rows before the player looks up holders by position.
        itemView.post { carousel.start(0) }
    }
}
