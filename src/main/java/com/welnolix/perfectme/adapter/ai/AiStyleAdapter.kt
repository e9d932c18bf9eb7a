/*
 * Shows styles through BasicsAdapter with a thumbnail, a name and a "new" badge. A full bind goes
 * from the base adapter to ItemVH.bind. An update whose payload is the Int 1 only refreshes the
 * badge, without reloading the image. Rows 0 and 1 get no top margin and all later rows get a top
 * gap. Taps are forwarded to the base adapter's listener.
 */
package com.welnolix.perfectme.adapter.ai

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.bean.ai.style.AiStyle
import com.welnolix.perfectme.databinding.ItemAiStyleItemBinding
import com.welnolix.perfectme.ktutil.toRoundedInt
import com.welnolix.video.plate.adapter.BasicsAdapter
import com.welnolix.video.plate.adapter.BasicsViewHolder

class AiStyleAdapter : BasicsAdapter<AiStyle>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BasicsViewHolder<AiStyle> {
        val binding = ItemAiStyleItemBinding
            .inflate(LayoutInflater.from(parent.context), parent, false)
        return ItemVH(binding)
    }

    override fun onBindViewHolder(
        holder: BasicsViewHolder<AiStyle>,
        position: Int,
        payloads: MutableList<Any>
    ) {
        if (payloads.isEmpty()) {
            // With no payloads, the base adapter does a full bind.
            super.onBindViewHolder(holder, position, payloads)
        } else {
            payloads.forEach {
                // Only payload 1 is handled. Any other payload leaves the row unchanged, and no
                // full bind happens in its place.
                if (it is Int && it == 1 && holder is ItemVH) {
                    holder.updateNewBadge(items[position])
                }
            }
        }
    }

    companion object {}

    inner class ItemVH(
        private val binding: ItemAiStyleItemBinding
    ) : BasicsViewHolder<AiStyle>(binding.root) {

        override fun bind(position: Int, bean: AiStyle?) {
            super.bind(position, bean)
            bean?.let {
                binding.netImage.setCornerSize(12f.toRoundedInt())
                binding.netImage.setImage(it.thumbSubPath)
                binding.title.text = it.styleName
            }
            // Called outside the let, but it ignores a null bean and so keeps the badge's previous
            // visibility.
            updateNewBadge(bean)
            applyItemMargins(position)
        }

        private fun applyItemMargins(index: Int) {
            val layoutParams = itemView.layoutParams
            if (layoutParams is RecyclerView.LayoutParams) {
                // For example, indexes 0 and 1 get top margin 0, and index 2 onward gets
                // 10f.toRoundedInt(). All rows share the same bottom and side margins.
                if (index < 2) {
                    layoutParams.topMargin = 0
                } else {
                    layoutParams.topMargin = 10f.toRoundedInt()
                }
                layoutParams.bottomMargin = 10f.toRoundedInt()
                layoutParams.leftMargin = 6f.toRoundedInt()
                layoutParams.rightMargin = 6f.toRoundedInt()
                // Setting the params again makes the view request a new layout, so the margin
                // changes take effect.
                itemView.layoutParams = layoutParams
            }
        }

        override fun onClick(position: Int, bean: AiStyle?) {
            listener?.onItemClick(position, bean, true)
        }

        /**
         * Also serves the payload path in onBindViewHolder, so that only the badge group changes
         * there.
         */
        fun updateNewBadge(bean: AiStyle?) {
            bean?.let { binding.group.visibility = if (it.new) View.VISIBLE else View.INVISIBLE }
        }

    }

}
