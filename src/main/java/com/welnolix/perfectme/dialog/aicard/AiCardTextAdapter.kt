/*
 * Shows a row of banner names with one selected entry. Each holder stores the position it was last
 * bound to, and a click passes that position to onClick instead of the item. The highlight comes
 * from comparing each bound position with selectIndex. Assigning items redraws the whole list.
 */
package com.welnolix.perfectme.dialog.aicard

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.R
import com.welnolix.perfectme.databinding.ItemAiCardsTextBinding
import com.welnolix.perfectme.ktutil.adapterObservable

class AiCardTextAdapter(private val context: Context, private val onClick: (position: Int) -> Unit) :
        RecyclerView.Adapter<AiCardTextAdapter.VH>() {

    var items: List<AiCardBannerItem> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Index of the highlighted name, compared with each holder's position in bind.
     */
    var selectIndex: Int by adapterObservable(0)

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(position, items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(LayoutInflater.from(context).inflate(R.layout.item_ai_cards_text, parent, false))
    }

    override fun getItemCount() = items.count()

    inner class VH(vh: View) : RecyclerView.ViewHolder(vh) {

        private val binding = ItemAiCardsTextBinding.bind(vh)

        // Position from the last bind, read by the click listener, so it stays correct only while
        // rebinds follow list changes.
        private var position = 0

        init {
            binding.root.setOnClickListener {
                onClick.invoke(position)
            }
        }

        fun bind(pos: Int, aiCardBannerItem: AiCardBannerItem) {
            position = pos
            binding.root.isSelected = pos == selectIndex
            // The banner's name is a string resource id, so it is resolved through context here.
            binding.text.text = context.getString(aiCardBannerItem.name)
        }

    }

}
