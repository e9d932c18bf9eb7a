/*
 * Adapter for a horizontal list of theme items, each row showing an image and offering its video
 * container through ViewSupplier. A tap on the replay icon hands the row's item to the optional
 * callback, and a tap on the row passes the item's target to the view model. The list is replaced
 * wholesale through setItems, which redraws every row.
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
import com.welnolix.perfectme.util.ScreenUtil.dp
import com.welnolix.perfectme.theme.halloween.HalloweenVM
import com.welnolix.perfectme.theme.halloween.Kind2ClickListener
import com.welnolix.perfectme.theme.toImageUrl
import com.welnolix.perfectme.util.CornerUtil
import com.bumptech.glide.Glide
import app.preload.ViewSupplier

class Kind2Adapter(private val context: Context, val viewModel: HalloweenVM) :
    RecyclerView.Adapter<Kind2Adapter.Kind2ItemHolder>() {
    private var items = listOf<ThemeItem>()
    /**
     * Assigned after construction; while null, replay taps do nothing.
     */
    var callback: Kind2ClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Kind2ItemHolder {
        return Kind2ItemHolder(LayoutInflater.from(context).inflate(R.layout.item_halloween_kind2_item, parent, false))
    }

    override fun onBindViewHolder(holder: Kind2ItemHolder, position: Int) {
        holder.bind(position, items[position])
    }

    override fun getItemCount() = items.size

    inner class Kind2ItemHolder(view: View) : RecyclerView.ViewHolder(view), ViewSupplier {
        private val binding = ItemHalloweenKind2ItemBinding.bind(view)
        private var position = 0
        /**
         * Null until the first bind, so taps before that do nothing.
         */
        private var item: ThemeItem? = null

        init {
            // Applied once when the holder is created, not on each bind.
            CornerUtil.setCornerRadius(binding.imageWrapper, dp(10))

            binding.replayIcon.setOnClickListener {
                item?.let {
                    callback?.onItemCallback(it)
                }
            }

            binding.root.setOnClickListener {
                // Rows whose item has no target ignore the tap.
                item?.to?.let {
                    viewModel.onItemClick(it)
                }
            }
        }

        fun bind(position: Int, themeItem: ThemeItem) {
            this.position = position
            item = themeItem
            Glide.with(binding.image).load(themeItem.res.toImageUrl()).into(binding.image)
        }

        /**
         * Supplies this row's video container as the ViewGroup that ViewSupplier requires.
         */
        override fun get(): ViewGroup {
            return binding.videoHolder
        }

    }

    fun setItems(items: List<ThemeItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    fun getItems() = items
}
