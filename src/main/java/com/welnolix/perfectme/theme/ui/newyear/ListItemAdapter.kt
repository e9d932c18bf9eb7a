/*
 * Turns a list of ThemeItem into grid cells, each showing a thumbnail with rounded corners loaded
 * with Glide. A tap on a cell forwards the item's click target to onClickTry. The replay control
 * reports the cell's bound position to onClickReplay. Each holder also acts as a ViewSupplier that
 * returns its holder view group, which ListHolder's carousel looks up by adapter position.
 */
package com.welnolix.perfectme.theme.ui.newyear

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.welnolix.perfectme.R
import com.welnolix.perfectme.bean.ClickParam
import com.welnolix.perfectme.bean.theme.ThemeItem
import com.welnolix.perfectme.databinding.ViewThemeNewyearItemBinding
import com.welnolix.perfectme.util.ScreenUtil
import app.util6.RecyclerViewUtils
import com.welnolix.perfectme.theme.ui.xmas.getRelUrls
import com.bumptech.glide.Glide
import app.preload.ViewSupplier
import resource.ResourceUrlUtil

class ListItemAdapter(
    private val context: Context,
    private val onClickTry: (ClickParam) -> Unit,
    private val onClickReplay: (position: Int) -> Unit,
) : RecyclerView.Adapter<ListItemAdapter.ListItemHolder>() {

    // The setter gets its own JVM name: setItems(List) below is the adapter's public setter.
    @set:JvmName("assignItems")
    private var items: List<ThemeItem> = emptyList()
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            // Assigning an equal list does nothing, so binding a row again with the same items
            // does not refresh the grid.
            if (field != value) {
                field = value

                // The whole grid is refreshed because no per-item difference is computed.
                notifyDataSetChanged()
            }
        }

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(value: List<ThemeItem>) {
        items = value
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListItemHolder {
        return ListItemHolder(LayoutInflater.from(context).inflate(R.layout.view_theme_newyear_item, parent, false))
    }

    override fun onBindViewHolder(holder: ListItemHolder, position: Int) {
        holder.bind(position, items[position])
    }

    override fun getItemCount() = items.size

    inner class ListItemHolder(view: View) : ViewHolder(view), ViewSupplier {
        /**
         * This is updated on every bind, so the replay listener set once in init reports the
         * position of whatever item the reused holder shows now.
         */
        private var position: Int = 0
        private var item: ThemeItem? = null

        private val binding = ViewThemeNewyearItemBinding.bind(view)

        init {
            RecyclerViewUtils.setRoundedOutline(binding.container, ScreenUtil.dp2px(13))

            binding.ivReplay.setOnClickListener { onClickReplay(position) }

            binding.container.setOnClickListener {
                // Nothing happens while no item is bound or when the item has no click target.
                item?.to?.let(onClickTry)
            }
        }

        fun bind(position: Int, item: ThemeItem) {
            this.position = position
            this.item = item

            // The cell shows the item's thumb resource, while the carousel plays its res resource.
            Glide.with(context).load(ResourceUrlUtil.getUseFileUrl(item.getRelUrls(item.thumb))).into(binding.img)
        }

        override fun get(): ViewGroup {
            return binding.holder
        }
    }
}
