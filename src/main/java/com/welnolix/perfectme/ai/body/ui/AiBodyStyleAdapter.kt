/*
 * Supplies a RecyclerView with body-style items, one row per entry in styles. Each holder inflates
 * the item layout with a rounded outline and binds the style's localized name, its thumbnail
 * through Glide, and a selection frame shown only on the row matching selectIndex. A tap reports
 * the bound style's id through onClick; the adapter itself never changes selectIndex on click, so
 * the caller must update it.
 */
package com.welnolix.perfectme.ai.body.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.R
import com.welnolix.perfectme.bean.ai.AiBodyStyle
import com.welnolix.perfectme.bean.ai.thumbUrl
import com.welnolix.perfectme.databinding.ItemAiBodyStyleBinding
import com.welnolix.perfectme.ktutil.adapterObservable
import com.welnolix.perfectme.ktutil.toRoundedInt
import com.bumptech.glide.Glide
import app.util6.RecyclerViewUtils

class AiBodyStyleAdapter(val context: Context, val onClick: (String) -> Unit) :
    RecyclerView.Adapter<AiBodyStyleAdapter.VH>() {
    var styles: List<AiBodyStyle> = emptyList()
        set(value) {
            field = value
            // Any new list redraws every row, because no diff is computed.
            notifyDataSetChanged()
        }

    /**
     * Each bound position is compared with this value, so a negative index or one past the end
     * leaves no row selected.
     */
    var selectIndex by adapterObservable(0)

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        private val binding: ItemAiBodyStyleBinding = ItemAiBodyStyleBinding.bind(view)

        private lateinit var style: AiBodyStyle

        init {
            // The listener is set once per holder and reads style when tapped, so it reports
            // whichever style was last bound to this recycled holder.
            binding.root.setOnClickListener {
                onClick(style.id)
            }
        }

        fun bind(pos: Int) {
            style = styles[pos]
            binding.textView.text = style.name.localize()
            binding.root.isSelected = pos == selectIndex
            // The frame and the selected state follow the same check, so they always agree for a
            // bound row.
            binding.selectFrame.isVisible = pos == selectIndex
            Glide.with(context).load(style.thumbUrl).into(binding.iconView)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_ai_body_style, parent, false)
        RecyclerViewUtils.setRoundedOutline(view, 12.toRoundedInt())
        return VH(view)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount(): Int {
        return styles.size
    }
}
