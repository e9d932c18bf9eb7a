/*
 * Shows toon style result thumbnails and reports taps to an optional callback. setItems swaps the
 * list and redraws all rows. Each holder's click listener is set once and looks the style up by
 * its current adapter position when tapped.
 */
package com.welnolix.perfectme.adapter.ai

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.R
import com.welnolix.perfectme.bean.ai.style.AiToonStyle
import com.welnolix.perfectme.databinding.ItemToonResultStyleBinding
import com.bumptech.glide.Glide

class AiToonResultStyleAdapter(
    val onItemClick: ((AiToonStyle) -> Unit)? = null
) : RecyclerView.Adapter<AiToonResultStyleAdapter.VH>() {

    /**
     * Holds the list passed to setItems by reference, without copying it.
     */
    private var items: List<AiToonStyle> = emptyList()

    fun setItems(data: List<AiToonStyle>) {
        items = data
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val binding = ItemToonResultStyleBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VH(binding)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(position, items[position])
    }

    override fun getItemCount() = items.size

    inner class VH(private val binding: ItemToonResultStyleBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.root.setOnClickListener {
                val pos = bindingAdapterPosition
                // Taps on a holder that has no position, such as one being removed, are ignored.
                if (pos != RecyclerView.NO_POSITION) onItemClick?.invoke(items[pos])
            }
        }

        fun bind(position: Int, data: AiToonStyle) {
            // The placeholder remains until the effect thumbnail loads.
            Glide.with(binding.image).load(data.effectThumbPath).placeholder(R.drawable.bg_placeholder).into(binding.image)
        }
    }
}
