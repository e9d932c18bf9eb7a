/*
 * Shows clothes styles in a RecyclerView as rounded thumbnails with names. It highlights the row
 * whose position equals selectIndex and reports the tapped style's id through onClick. setItems
 * swaps in a whole new list and redraws every row without diffing.
 */
package com.welnolix.perfectme.ai.clothes

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.R
import com.welnolix.perfectme.bean.ai.AiClothesStyle
import com.welnolix.perfectme.bean.ai.thumbUrl
import com.welnolix.perfectme.databinding.ItemAiBodyStyleBinding
import com.welnolix.perfectme.ktutil.adapterObservable
import com.welnolix.perfectme.ktutil.toRoundedInt
import app.util6.RecyclerViewUtils
import com.bumptech.glide.Glide

// 服装风格列表的适配器
class AiClothesStyleAdapter(
    val context: Context,
    val onClick: (String) -> Unit
) : RecyclerView.Adapter<AiClothesStyleAdapter.VH>() {

    var items: List<AiClothesStyle> = emptyList()
        private set

    var selectIndex by adapterObservable(0)

    fun setItems(newItems: List<AiClothesStyle>) {
        items = newItems
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_ai_body_style, parent, false)
        RecyclerViewUtils.setRoundedOutline(itemView, 12.toRoundedInt())
        return VH(itemView)
    }

    inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val binding = ItemAiBodyStyleBinding.bind(itemView)

        /**
         * Set on every bind and read by the click listener from init, so a tap reports whichever
         * style the recycled holder showed last.
         */
        private lateinit var style: AiClothesStyle

        init {
            binding.root.setOnClickListener { onClick(style.id) }
        }

        fun bind(pos: Int) {
            val item = items[pos]
            style = item
            binding.textView.text = item.name.localize()
            // With the default selectIndex of 0 the first row is highlighted, and an index outside
            // the list highlights none.
            binding.root.isSelected = pos == selectIndex
            binding.selectFrame.isVisible = pos == selectIndex
            // Glide drops any earlier request on this view, so a recycled row does not show a
            // stale thumbnail.
            Glide.with(context).load(item.thumbUrl).into(binding.iconView)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(position)
    }

}
