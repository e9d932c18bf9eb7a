/*
 * Lists style choices with thumbnails, marks the one at selectedPosition and any flagged as new,
 * and passes each tap to onItemClicked with its position and item. A NoneStyleItem is drawn as the
 * "original" entry: it shows a cover instead of a loaded thumbnail, its title is replaced by a
 * string resource, and only the first themed image marks its selection. Each assignment to items
 * or selectedPosition rebinds all rows. A tap does not change the selection here.
 */
package com.welnolix.perfectme.adapter.ai

import app.ai.StyleItem
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.R
import com.welnolix.perfectme.databinding.ItemAiEditBinding
import com.bumptech.glide.Glide

class AiEditItemAdapter(val onItemClicked: (Int, StyleItem) -> Unit) :
    RecyclerView.Adapter<AiEditItemAdapter.VH>() {

    var items: List<StyleItem> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Index into items of the highlighted row. It defaults to 0, so the first item starts
     * selected.
     */
    var selectedPosition = 0
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val binding = ItemAiEditBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VH(binding)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(position, items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class VH(private val binding: ItemAiEditBinding) :
        RecyclerView.ViewHolder(binding.root) {

        init {
            binding.root.setOnClickListener {
                val pos = bindingAdapterPosition
                // Taps that land while the row has no adapter position (being removed or not laid
                // out yet) are ignored.
                if (pos != RecyclerView.NO_POSITION) onItemClicked.invoke(pos, items[pos])
            }
        }


        fun bind(pos: Int, bean: StyleItem) {
            binding.firstThemedImage.visibility =
                if (selectedPosition == pos) View.VISIBLE else View.INVISIBLE
            binding.newTag.visibility = if (bean.isNew) View.VISIBLE else View.INVISIBLE

            // The title is set before the branch so the NoneStyleItem branch can overwrite it with
            // the localized "original" text.
            binding.titleText.text = bean.title
            // Both branches set every view's visibility because holders are recycled. A holder
            // that last showed a thumbnail must hide it when reused for the none item, and the
            // reverse.
            if (bean is StyleItem.NoneStyleItem) {
                binding.cover.visibility = View.VISIBLE
                binding.matrixImage.visibility = View.INVISIBLE
                binding.secondThemedImage.visibility = View.INVISIBLE
                binding.actionIcon.visibility = View.INVISIBLE

                binding.titleText.text = binding.root.context.getString(R.string.original)
            } else {
                binding.secondThemedImage.visibility =
                    if (selectedPosition == pos) View.VISIBLE else View.INVISIBLE
                binding.actionIcon.visibility =
                    if (selectedPosition == pos) View.VISIBLE else View.INVISIBLE
                binding.cover.visibility = View.INVISIBLE
                binding.matrixImage.visibility = View.VISIBLE
                // Only items other than the none item load thumbUrl. For the none item,
                // matrixImage keeps whatever it last held, but it is hidden.
                Glide.with(binding.matrixImage).load(bean.thumbUrl).into(binding.matrixImage)
            }
        }
    }
}
