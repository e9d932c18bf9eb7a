/*
 * Shows class names as tappable rows. Each holder remembers the position it was last bound to and
 * reports that position through onClickClass. Nothing appears until setClassNames supplies a list,
 * and only the first row is ever marked selected.
 */
package com.welnolix.perfectme.theme.ui.valentine

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import com.welnolix.perfectme.R
import com.welnolix.perfectme.databinding.ViewValentineBannerClassItemBinding

class ValentineClassAdapter(
    private val context: Context,
    private val onClickClass: (Int) -> Unit,
) : RecyclerView.Adapter<ValentineClassAdapter.VH>() {
    private var classNames: List<String> = emptyList()

    override fun onBindViewHolder(holder: VH, position: Int) {
        // The selected state is fixed to position 0, and nothing in this adapter moves it when
        // another row is tapped.
        holder.bind(
            name = classNames[position],
            position = position,
            selected = position == 0,
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.view_valentine_banner_class_item, parent, false)
        return VH(view)
    }

    fun setClassNames(value: List<String>) {
        classNames = value
        // Every row is rebound with no diffing.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = classNames.size

    inner class VH(view: View) : ViewHolder(view) {
        /**
         * Holders are reused, so the listener reads this field to report the row most recently
         * bound rather than the row it was created for.
         */
        private var position = 0

        private val binding = ViewValentineBannerClassItemBinding.bind(view)

        init {
            // The listener is attached once per holder instead of on every bind.
            binding.root.setOnClickListener {
                onClickClass(position)
            }
        }

        fun bind(
            name: String,
            position: Int,
            selected: Boolean,
        ) {
            this.position = position
            itemView.isSelected = selected
            binding.nameText.text = name
        }
    }
}
