/*
 * Adapter for the cells of a theme item grid. Each cell loads its thumbnail with Glide, reports
 * replay taps with its bound position, and reports try taps with the item's to value. setItems
 * rebinds every cell, but only when the new list differs by equality. Each cell hands the player
 * its video container through get.
 */
package com.welnolix.perfectme.theme.ui.valentine

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.R
import com.welnolix.perfectme.bean.ClickParam
import com.welnolix.perfectme.bean.theme.ThemeItem
import com.welnolix.perfectme.databinding.ViewThemeValentineItemBinding
import com.welnolix.perfectme.util.ScreenUtil
import com.welnolix.perfectme.theme.ui.xmas.getRelUrls
import app.util6.RecyclerViewUtils
import com.bumptech.glide.Glide
import app.preload.ViewSupplier
import resource.ResourceUrlUtil

class ListItemAdapter(
    private val context: Context,
    private val onClickTry: (ClickParam) -> Unit,
    private val onClickReplay: (Int) -> Unit
) : RecyclerView.Adapter<ListItemAdapter.ListItemHolder>() {
    /**
     * Each cell is a ViewSupplier, so the player can place its video inside the cell.
     */
    inner class ListItemHolder(view: View) : RecyclerView.ViewHolder(view), ViewSupplier {
        private val binding = ViewThemeValentineItemBinding.bind(view)
        /**
         * Set in bind. setItems rebinds every cell on each change, so this follows list
         * replacements.
         */
        private var position: Int = 0
        private var item: ThemeItem? = null

        init {
            // Clips the container to 10 dp rounded corners.
            RecyclerViewUtils.setRoundedOutline(binding.container, ScreenUtil.dp2px(10))
            binding.ivReplay.setOnClickListener { onReplayClick(this@ListItemAdapter, this, it) }
            binding.container.setOnClickListener { onTryClick(this, this@ListItemAdapter, it) }
        }

        private fun onReplayClick(adapter: ListItemAdapter, holder: ListItemHolder, it: View) {
            // Sends the bound position, which ListHolder uses as the index to restart playback.
            adapter.onClickReplay.invoke(holder.position)
        }

        private fun onTryClick(holder: ListItemHolder, adapter: ListItemAdapter, it: View) {
            // Nothing fires when no item is bound yet or its to is null.
            holder.item?.to?.let {
                adapter.onClickTry.invoke(it)
            }
        }

        fun bind(position: Int, item: ThemeItem) {
            this.position = position
            this.item = item
            Glide.with(context).load(ResourceUrlUtil.getUseFileUrl(item.getRelUrls(item.thumb))).into(binding.img)
        }

        override fun get(): ViewGroup {
            // Gives the player binding.holder, the ViewGroup in which it places this cell's video.
            return binding.holder
        }
    }

    private var items: List<ThemeItem> = listOf()

    fun setItems(value: List<ThemeItem>) {
        // List equality compares elements, so binding the same list again skips the full refresh.
        if (items == value) return
        items = value
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListItemHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.view_theme_valentine_item, parent, false)
        return ListItemHolder(itemView)
    }

    override fun onBindViewHolder(holder: ListItemHolder, position: Int) {
        // position must be below items.size; getItemCount keeps RecyclerView within that range.
        holder.bind(position, items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
