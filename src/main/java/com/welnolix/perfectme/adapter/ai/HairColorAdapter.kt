/*
 * Shows hair color thumbnails in a RecyclerView list. Submitted ColorUIItem lists are diffed so
 * that rows are matched by their HairColorItem and rebound only when the selected flag flips. Each
 * view holder remembers the last item bound to it. On click, the holder hands that item's color to
 * the item's own clickAction. Binding loads the thumbnail with Glide and shows the selection view
 * only on selected rows.
 */
package com.welnolix.perfectme.adapter.ai

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.R
import com.welnolix.perfectme.databinding.ItemHairColorBinding
import com.welnolix.perfectme.ktutil.toRoundedInt
import com.bumptech.glide.Glide
import app.util6.RecyclerViewUtils

class HairColorAdapter : ListAdapter<ColorUIItem, HairColorAdapter.VH>(diffCallback) {

    companion object {

        private val diffCallback: DiffUtil.ItemCallback<ColorUIItem> =
            object : DiffUtil.ItemCallback<ColorUIItem>() {
                override fun areItemsTheSame(
                    oldItem: ColorUIItem,
                    newItem: ColorUIItem
                ): Boolean {
                    // Rows are matched by HairColorItem equality, so the same colors in a new
                    // order are treated as moves rather than new rows.
                    return oldItem.item == newItem.item
                }

                override fun areContentsTheSame(
                    oldItem: ColorUIItem,
                    newItem: ColorUIItem
                ): Boolean {
                    // Only the selected flag is compared, so a new clickAction alone does not
                    // rebind the row, and the holder keeps the callback from its last bind.
                    return oldItem.selected == newItem.selected
                }
            }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val binding = ItemHairColorBinding.inflate(
            LayoutInflater.from(parent.context),
            parent, false
        )
        return VH(binding)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(getItem(position))
    }

    inner class VH(private val binding: ItemHairColorBinding) : RecyclerView.ViewHolder(binding.root) {

        init {
            RecyclerViewUtils.setRoundedOutline(binding.colorImage, 18.toRoundedInt())

            // The listener is set once per holder and reads item at click time, so it follows
            // rebinds; before the first bind a click does nothing.
            binding.root.setOnClickListener { onItemClick(this, it) }
        }

        private fun onItemClick(vh: VH, view: View) {
            vh.item?.apply {
                clickAction.invoke(item)
            }
        }

        private var item: ColorUIItem? = null

        fun bind(uiItem: ColorUIItem) {
            val selected = uiItem.selected
            item = uiItem
            Glide.with(binding.colorImage)
                .load(uiItem.item.getThumbUrl())
                .placeholder(R.drawable.tail_gray_bg)
                .into(binding.colorImage)
            binding.viewSelect.visibility = if (selected) View.VISIBLE else View.GONE
        }
    }

}
