/*
 * Shows result images in a list, each inside a frame with rounded corners whose shape follows the
 * item's width-to-height ratio. setItems replaces the whole list and redraws every row. Each
 * holder attaches a PinchZoomHelper to its frame once, when the holder is created. Attaching a
 * holder to the window resets that zoom, so recycled or re-shown rows start unzoomed. showOverlay
 * is read only during bind.
 */
package com.welnolix.perfectme.adapter.ai

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.bean.ai.AiResultInfo
import com.welnolix.perfectme.databinding.ItemAiResultPreviewItemBinding
import com.welnolix.perfectme.helper.PinchZoomHelper
import com.bumptech.glide.Glide
import com.welnolix.perfectme.view.outline.RoundOutlineProvider
import app.util7.DensityUtil

class AiResultPreviewAdapter : RecyclerView.Adapter<AiResultPreviewAdapter.ItemVH>() {

    /**
     * Only bind reads this, so changing it affects a row only once that row is bound again.
     */
    var showOverlay: Boolean = false

    private val items = ArrayList<AiResultInfo>()

    /**
     * Copies the given elements into the adapter's own list, and null leaves the list empty. Every
     * row is then redrawn.
     */
    fun setItems(newList: List<AiResultInfo>?) {
        items.clear()
        newList?.let { items.addAll(it) }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemVH {
        val binding = ItemAiResultPreviewItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ItemVH(binding)
    }

    override fun onBindViewHolder(holder: ItemVH, position: Int) {
        holder.bind(position)
    }

    override fun onViewAttachedToWindow(holder: ItemVH) {
        super.onViewAttachedToWindow(holder)
        // Resets here as well as in bind, so a row that scrolls back into view without being
        // rebound loses any zoom left over from earlier.
        holder.resumePreview()
    }

    override fun getItemCount(): Int = items.size

    @SuppressLint("ClickableViewAccessibility")
    inner class ItemVH(
        private val binding: ItemAiResultPreviewItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        private var helper: PinchZoomHelper? = null

        init {
            binding.frame.outlineProvider = RoundOutlineProvider(DensityUtil.toPxFloat(12f))
            binding.frame.clipToOutline = true
            // Kept for the life of the holder and shared across binds, so the zoom state follows
            // the view and not the item.
            helper = PinchZoomHelper.create(binding.root, binding.frame)
        }

        fun bind(position: Int) {
            val item = items[position]
            Glide.with(binding.firstImage).load(item.imgPath).into(binding.firstImage)
            val layoutParams = binding.frame.layoutParams as ConstraintLayout.LayoutParams
            // A height of 0 with a dimension ratio lets ConstraintLayout derive the height from
            // the width. For example, 1080×1920 gives the ratio "0.5625".
            layoutParams.height = 0
            layoutParams.dimensionRatio = (1f * item.width / item.height).toString()
            binding.frame.requestLayout()
            binding.secondImage.visibility = if (showOverlay) View.VISIBLE else View.GONE
        }

        fun resumePreview() {
            helper?.resetTransform()
        }
    }
}
