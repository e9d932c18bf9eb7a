/*
 * Shows skin thumbnails in cells of fixed size and marks the selected skin. Width comes from
 * itemWidth and height from width divided by 8/7, both applied at bind time. setSelectedSkin
 * redraws every row so that only the matching skin shows secondImage. A tap passes the bound skin
 * to onSkinClick but does not change the selection itself.
 */
package com.welnolix.perfectme.adapter.ai

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.bean.ai.style.AiSkin
import com.welnolix.perfectme.databinding.ItemAiSkinItemBinding
import com.bumptech.glide.Glide
import app.util7.DensityUtil

class AiSkinAdapter : RecyclerView.Adapter<AiSkinAdapter.ItemVH>() {

    var onSkinClick: ((AiSkin) -> Unit)? = null

    private val items = ArrayList<AiSkin>()
    private var selectedSkin: AiSkin? = null

    private var itemWidth: Int = DensityUtil.dp2px(80f)
    /**
     * Worked example: with the default 80dp width at 3x density, that is 240 px, and 240 / (8/7) =
     * 210 px high, cut down to a whole number by toInt.
     */
    private val aspectRatio: Float = 8f / 7

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemVH {
        val binding = ItemAiSkinItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ItemVH(binding)
    }

    override fun onBindViewHolder(holder: ItemVH, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount(): Int = items.size

    fun setItems(newList: List<AiSkin>?) {
        items.clear()
        newList?.let { items.addAll(it) }
        notifyDataSetChanged()
    }

    fun setItemWidth(width: Int) {
        // Sends no notification, so rows already bound keep the old width until they are bound
        // again.
        itemWidth = width
    }

    fun setSelectedSkin(skin: AiSkin) {
        selectedSkin = skin
        notifyDataSetChanged()
    }

    inner class ItemVH(private val binding: ItemAiSkinItemBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Remembered from the last bind so that the click listener, set only once in init, reports
         * the skin shown now.
         */
        private var skin: AiSkin? = null

        init {
            binding.root.setOnClickListener {
                skin?.let {
                    onSkinClick?.invoke(it)
                }
            }
        }

        fun bind(position: Int) {
            skin = items[position]

            val layoutParams = binding.root.layoutParams
            layoutParams.width = itemWidth
            layoutParams.height = (itemWidth / aspectRatio).toInt()
            binding.root.requestLayout()

            skin?.let {
                Glide.with(binding.firstImage).load(it.localUrl).into(binding.firstImage)
                // Matched with == against the selected skin, so AiSkin's equality decides which
                // cell is marked. Other cells stay INVISIBLE, which keeps their space.
                binding.secondImage.visibility =
                    if (it == selectedSkin) View.VISIBLE else View.INVISIBLE
            }

        }

    }
}
