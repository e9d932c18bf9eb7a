/*
 * Lists text labels in a RecyclerView and highlights one of them as selected. Each holder
 * remembers the position and text it was last bound to and passes these, with the adapter itself,
 * to onClick when its row is tapped. selectedIndex sets which row shows as selected when bind
 * runs.
 */
package com.welnolix.perfectme.theme.halloween

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.R
import com.welnolix.perfectme.databinding.ItemHalloweenTopBinding

class HalloweenTopAdapter(
    private val context: Context,
    val onClick: (HalloweenTopAdapter, position: Int, text: String) -> Unit,
) : RecyclerView.Adapter<HalloweenTopAdapter.ItemHolder>() {

    val items: MutableList<String> = ArrayList()

    /**
     * Both the previous and the new index are redrawn, so the old row loses the selected state and
     * the new one gains it.
     */
    var selectedIndex = 0
        set(value) {
            val old = field
            field = value
            notifyItemChanged(old)
            notifyItemChanged(field)
        }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        holder.bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        return ItemHolder(LayoutInflater.from(context)
            .inflate(R.layout.item_halloween_top, parent, false))
    }

    /**
     * A null list leaves the adapter empty.
     */
    fun setItems(list: List<String>?) {
        items.clear()
        list?.let {
            this.items.addAll(it)
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val binding = ItemHalloweenTopBinding.bind(itemView)
        private var text = ""
        /**
         * Cached at bind time so the click listener reports the values this holder currently
         * shows.
         */
        private var position = 0

        init {
            binding.root.setOnClickListener {
                onClick(this@HalloweenTopAdapter, position, text)
            }
        }

        fun bind(position: Int) {
            this.position = position
            text = items[position]
            binding.title.text = text
            binding.root.isSelected = position == selectedIndex
        }
    }
}
