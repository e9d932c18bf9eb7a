/*
 * Shows style thumbnails and reports taps to an optional callback. Assigning items replaces the
 * list and redraws all rows. Each holder sets its click listener once and looks the style up by
 * its current adapter position at click time, so the callback gets the style shown at that moment.
 */
package com.welnolix.perfectme.adapter.ai

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.R
import com.welnolix.perfectme.bean.ai.AiSelfieStyle
import com.welnolix.perfectme.bean.ai.thumbUrl
import com.welnolix.perfectme.databinding.ItemToonResultStyleBinding
import com.bumptech.glide.Glide

class AiSelfieResultStyleAdapter(
    val onItemClick: ((AiSelfieStyle) -> Unit)? = null
) : RecyclerView.Adapter<AiSelfieResultStyleAdapter.VH>() {

    /**
     * Stores the given list by reference and then notifies, so changes made to it later bypass
     * notification.
     */
    var items: List<AiSelfieStyle> = emptyList()
        set(value) {
            field = value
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
                // A holder being removed or awaiting layout has no position, and taps on it are
                // ignored.
                if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
                onItemClick?.invoke(items[pos])
            }
        }

        fun bind(position: Int, data: AiSelfieStyle) {
            // A placeholder is shown until the thumbnail finishes loading or if it fails.
            Glide.with(binding.image).load(data.thumbUrl).placeholder(R.drawable.bg_placeholder).into(binding.image)
        }
    }
}
