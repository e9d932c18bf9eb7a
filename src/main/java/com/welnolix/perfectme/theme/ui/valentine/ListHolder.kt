package com.welnolix.perfectme.theme.ui.valentine

import android.view.View
import androidx.core.view.isGone
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import billing.PurchaseManager
import com.welnolix.perfectme.bean.ClickParam
import com.welnolix.perfectme.bean.theme.ThemeItem
import com.welnolix.perfectme.bean.theme.xmas.XmasListItemBean
import com.welnolix.perfectme.bean.theme.xmas.getOnlineTitleImgUrl
import com.welnolix.perfectme.databinding.ViewThemeValentineListItemBinding
import com.welnolix.perfectme.theme.ui.xmas.Resumable
import com.bumptech.glide.Glide
import player.ListPlayController
import player.VideoContainer

/**
 * Shows a numbered, titled two-column grid of theme items and plays their videos through
 * ListPlayController.
 */
class ListHolder(view: View, onClickTry: (ClickParam) -> Unit, onClickBilling: () -> Unit) : RecyclerView.ViewHolder(view), Resumable {
    private var item: XmasListItemBean? = null
    private val binding = ViewThemeValentineListItemBinding.bind(view)

    private var items = listOf<ThemeItem>()

    private val adapter = ListItemAdapter(view.context, onClickTry) { replay(it) }

    private val player: ListPlayController = ListPlayController(view.context, object : ListPlayController.Callback {
        override fun getFirstIndex(): Int {
            return 0
        }

        // Not part of the callback interface; it is used only by getLastIndex.
        fun getCount() = items.size

        override fun getVideoUrl(pos: Int): String {
            val item = items[pos]
            val videoPath = item.getResUrl(item.res)
            return videoPath
        }

        // Returns -1 when items is empty.
        override fun getLastIndex(): Int {
            return getCount() - 1
        }

        override fun getThumbUrl(pos: Int): String {
            val item = items[pos]
            val thumbPath = item.getResUrl(item.thumb)
            return thumbPath
        }

        // Returns null while the cell at pos is not laid out or does not implement VideoContainer.
        override fun getContainer(pos: Int): VideoContainer? {
            return binding.recyclerView.findViewHolderForAdapterPosition(pos) as? VideoContainer
        }
    })

    init {
        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = GridLayoutManager(view.context, 2, RecyclerView.VERTICAL, false)
        binding.purchaseBtn.setToOpenPurchase(onClickBilling)
    }

    /**
     * The current playback is stopped before playing from the tapped index.
     */
    private fun replay(index: Int) {
        player.stop()
        player.playFrom(index)
    }

    /**
     * Only restarts when nothing is playing, so a running video keeps going.
     */
    override fun resume() {
        if (!player.isPlaying()) {
            itemView.post {
                player.play(0)
            }
        }
    }

    /**
     * The title shows the position number in front of the localized title.
     */
    fun bind(position: Int, item: XmasListItemBean) {
        this.item = item
        items = item.list
        binding.titleText.text = "$position." + item.title.localize()
        Glide.with(binding.root.context).load(getOnlineTitleImgUrl(item)).into(binding.titleBar)
        adapter.setItems(items)
        // The purchase button is shown only on the item numbered 1, and never for VIP users.
        binding.purchaseBtn.isGone = position != 1 || PurchaseManager.isVip()
        // Posted so the grid has laid out its cells before getContainer looks them up.
        itemView.post { player.play(0) }
    }
}
