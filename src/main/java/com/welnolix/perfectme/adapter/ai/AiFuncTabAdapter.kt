/*
 * Binds AiFuncTab items into tab cells showing a thumbnail and hint text. BasicsAdapter holds the
 * list, the selection and the click wiring. Selection is set from outside through setSelectedItem
 * and read back with isSelected while binding. A click runs the base handling first, then notifies
 * the listener.
 */
package com.welnolix.perfectme.adapter.ai

import android.view.LayoutInflater
import android.view.ViewGroup
import com.welnolix.perfectme.bean.ai.func.AiFuncTab
import com.welnolix.perfectme.databinding.ItemAiFuncTabItemBinding
import com.welnolix.video.plate.adapter.BasicsAdapter
import com.welnolix.video.plate.adapter.BasicsViewHolder
import com.bumptech.glide.Glide

class AiFuncTabAdapter : BasicsAdapter<AiFuncTab>() {
    fun setSelectedItem(item: AiFuncTab) = select(item)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BasicsViewHolder<AiFuncTab> {
        val binding =
            ItemAiFuncTabItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ItemVH(binding)
    }

    inner class ItemVH(private val binding: ItemAiFuncTabItemBinding) :
        BasicsViewHolder<AiFuncTab>(binding.root) {
        override fun bind(position: Int, bean: AiFuncTab?) {
            super.bind(position, bean)
            // For a null bean, only the base bind runs and the cell's own views are left as they
            // were.
            bean ?: return

            Glide.with(binding.secondImage).load(bean.getThumbAssetPath()).into(binding.secondImage)
            binding.text.text = bean.getHint()

            val selected = isSelected(bean)
            binding.firstImage.isSelected = selected
            binding.text.isSelected = selected
            // Unselected tabs show their thumbnail at half opacity; the selected tab shows it
            // fully opaque.
            binding.secondImage.alpha = if (selected) 1.0f else .5f
        }

        override fun onClick(position: Int, bean: AiFuncTab?) {
            super.onClick(position, bean)
            // This runs after super.onClick, so the base click handling is finished before the
            // listener hears of the tap.
            listener?.onItemClick(position, bean, true)
        }
    }

}
