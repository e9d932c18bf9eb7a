/*
 * Binds theme items into horizontal cards, each of which shows a thumbnail above a container that
 * an outside player can draw video into. The holder implements ViewSupplier so that a player can
 * get that container for a bound position. The replay icon appears only when the item's local file
 * exists, and tapping it reports the row position to onReplayClick. Tapping the card opens the
 * item's target through viewModel. The rows use the kind2 item layout.
 */
package com.welnolix.perfectme.theme.halloween.holder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.R
import com.welnolix.perfectme.bean.theme.ThemeItem
import com.welnolix.perfectme.databinding.ItemHalloweenKind2ItemBinding
import com.welnolix.perfectme.util.ScreenUtil
import com.welnolix.perfectme.theme.file
import com.welnolix.perfectme.theme.thumb
import com.welnolix.perfectme.theme.halloween.HalloweenVM
import com.welnolix.perfectme.util.CornerUtil
import com.bumptech.glide.Glide
import app.preload.ViewSupplier

class Kind4Adapter(
    private val context: Context,
    val viewModel: HalloweenVM,
    val onReplayClick: (position: Int) -> Unit
) : RecyclerView.Adapter<Kind4Adapter.Kind4ItemHolder>() {
    var items: List<ThemeItem> = listOf()
        set(value) {
            field = value
            this.notifyDataSetChanged()
        }

    inner class Kind4ItemHolder(view: View) : RecyclerView.ViewHolder(view), ViewSupplier {
        private val binding = ItemHalloweenKind2ItemBinding.bind(view)
        private var position: Int = 0
        private var item: ThemeItem? = null

        init {
            CornerUtil.setRoundCorner(binding.imageWrapper, ScreenUtil.dp2px(10))
            // Listeners are attached once and read the position and item fields set in bind, so
            // recycled holders report the entry they show now.
            binding.replayIcon.setOnClickListener(this::onReplayClicked)
            binding.root.setOnClickListener(this::onItemClick)
        }

        private fun onReplayClicked(view: View) {
            onReplayClick(position)
        }

        private fun onItemClick(view: View) {
            // A holder that has not been bound yet ignores the tap.
            viewModel.onItemClick(item?.to ?: return)
        }

        fun bind(position: Int, themeItem: ThemeItem) {
            this.position = position
            item = themeItem
            Glide.with(binding.image)
                .load(themeItem.thumb.thumb())
                .into(binding.image)
            // The file is only checked at bind time, so the icon does not appear after a later
            // download until the row is rebound.
            binding.replayIcon.visibility = if (themeItem.file().exists()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        /**
         * The player is given the video container, not the whole row.
         */
        override fun get(): ViewGroup {
            return binding.videoHolder
        }
    }

    override fun onBindViewHolder(holder: Kind4ItemHolder, position: Int) {
        holder.bind(position, items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Kind4ItemHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_halloween_kind2_item, parent, false)
        return Kind4ItemHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

}
