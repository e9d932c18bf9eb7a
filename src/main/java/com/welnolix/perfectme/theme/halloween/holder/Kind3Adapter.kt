/*
 * Shows a horizontal row of video features in which one position is highlighted: that row gets the
 * selected state and a fully opaque title, and every other row's title is drawn at 0.7 alpha. The
 * owner moves the highlight by setting selectedPosition, and a tap only passes that row's feature
 * to onClick without changing the selection. Assigning items redraws the whole list.
 */
package com.welnolix.perfectme.theme.halloween.holder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.R
import com.welnolix.perfectme.bean.theme.VideoFeatureState
import com.welnolix.perfectme.databinding.ItemHalloweenKind3ItemBinding

class Kind3Adapter(private val context: Context,
                   val onClick: (VideoFeatureState) -> Unit
) : RecyclerView.Adapter<Kind3Adapter.Kind3ItemHolder>() {
    // Refreshes both the previously and the newly selected item
    var selectedPosition = 0
        set(value) {
            // The old value has to be read before the assignment so that both rows are rebound; if
            // the new value equals the old one, the same row is simply notified twice.
            val oldPosition = field
            field = value
            notifyItemChanged(oldPosition)
            notifyItemChanged(field)
        }

    var items: List<VideoFeatureState> = listOf()
        set(value) {
            field = value
            this.notifyDataSetChanged()
        }

    inner class Kind3ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val binding = ItemHalloweenKind3ItemBinding.bind(view)
        private var position: Int = 0
        private var item: VideoFeatureState? = null

        init {
            // The listener is set once per holder and reads item when the tap happens, so a
            // recycled holder reports the entry it currently shows; before the first bind item is
            // null and taps are ignored.
            binding.root.setOnClickListener { item?.let { onClick(it) } }
        }

        fun bind(position: Int, videoFeatureState: VideoFeatureState) {
            this.position = position
            item = videoFeatureState
            // The highlight is worked out only at bind time, so it changes on screen only when the
            // selectedPosition setter notifies these rows.
            binding.root.isSelected = position == selectedPosition
            binding.title.text = videoFeatureState.name.localize()
            binding.title.alpha = if (position == selectedPosition) 1f else 0.7f
        }
    }

    override fun onBindViewHolder(holder: Kind3ItemHolder, position: Int) {
        holder.bind(position, items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Kind3ItemHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_halloween_kind3_item, parent, false)
        return Kind3ItemHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

}
