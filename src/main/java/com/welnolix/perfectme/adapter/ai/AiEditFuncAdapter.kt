/*
 * Shows a row of text-only tabs built from label/value pairs, highlights the tab at
 * selectedPosition, and reports each tap with the row position and the pair's second value.
 * Assigning items or selectedPosition rebinds every row. A tap does not move the highlight, so the
 * caller sets selectedPosition itself.
 */
package com.welnolix.perfectme.adapter.ai

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.databinding.ItemTabBinding

class AiEditFuncAdapter(
    private val onFuncClick: ((Int, Any) -> Unit)? = null
) :
    RecyclerView.Adapter<AiEditFuncAdapter.VH>() {

    /**
     * When a row is bound, first is cast to CharSequence, so it must be a CharSequence or null.
     * second is passed unchanged to onFuncClick.
     */
    var items: List<Pair<Any, Any>> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var selectedPosition = 0
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val binding = ItemTabBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VH(binding)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class VH(private val binding: ItemTabBinding) :
        RecyclerView.ViewHolder(binding.root) {

        init {
            binding.root.setOnClickListener {
                val pos = bindingAdapterPosition
                // NO_POSITION means the row is being removed or is not laid out yet; indexing
                // items with it would fail, so the tap is dropped.
                if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
                onFuncClick?.invoke(pos, items[pos].second)
            }
        }

        fun bind(pos: Int) {
            binding.label.text = items[bindingAdapterPosition].first as CharSequence?
            binding.root.isSelected = selectedPosition == pos

            // The icon is hidden on every bind. An unselected tab's indicator is INVISIBLE rather
            // than GONE, so it keeps its space and all tabs stay the same height.
            binding.icon.visibility = View.GONE
            binding.indicator.visibility =
                if (selectedPosition == pos) View.VISIBLE else View.INVISIBLE
        }
    }
}
