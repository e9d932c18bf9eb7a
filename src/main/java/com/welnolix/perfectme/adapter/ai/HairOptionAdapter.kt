/*
 * Lists hair style options as preview cells, each of which can show a bitmap or a result image
 * cropped to a shared region of the source picture. computeContentRect derives that region for the
 * whole adapter and stores it in contentRect. Later binds of rows that have a bitmap or text use
 * it through the preview view's content-rect matrix. Rows bound before it is set, or rows without
 * a result, fall back to a fit-centered image with a placeholder. Clicks pass the row's
 * HairOptionItem to the constructor's clickAction.
 */
package com.welnolix.perfectme.adapter.ai

import android.graphics.RectF
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.bean.ai.hair.HairOptionItem
import com.welnolix.perfectme.bean.ai.hair.isOriOption
import com.welnolix.perfectme.databinding.ItemHairOptionBinding
import com.welnolix.perfectme.ktutil.toRoundedInt
import com.welnolix.perfectme.view.MatrixImageKtView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import app.util7.DensityUtil
import app.util6.RecyclerViewUtils

class HairOptionAdapter(val clickAction: (HairOptionItem) -> Unit) :
    ListAdapter<OptionAdapterItem, HairOptionAdapter.VH>(diffCallback) {

    companion object {
        private val diffCallback: DiffUtil.ItemCallback<OptionAdapterItem> =
            object : DiffUtil.ItemCallback<OptionAdapterItem>() {
                override fun areItemsTheSame(
                    oldItem: OptionAdapterItem,
                    newItem: OptionAdapterItem
                ): Boolean {
                    // Rows are matched by HairOptionItem equality, so a new bitmap or text for the
                    // same option updates that row in place.
                    return oldItem.item == newItem.item
                }

                override fun areContentsTheSame(
                    oldItem: OptionAdapterItem,
                    newItem: OptionAdapterItem
                ): Boolean {
                    // Changes in bitmap or done also cause a rebind.
                    return oldItem.selected == newItem.selected
                            && oldItem.text == newItem.text
                            && oldItem.bitmap == newItem.bitmap
                            && oldItem.done == newItem.done
                }
            }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val binding = ItemHairOptionBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return VH(binding)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * Shared by all holders and null until computeContentRect runs; setting it does not notify the
     * list, so only rows bound afterwards pick it up.
     */
    private var contentRect: RectF? = null

    // Maps the given rect into image space, enlarged to the option cell's aspect ratio.
    fun computeContentRect(radioRectF: RectF, viewWidth: Int, viewHeight: Int) {
        val widthRatio = viewWidth / radioRectF.width()
        val heightRatio = viewHeight / radioRectF.height()
        val x = radioRectF.left * widthRatio
        val y = radioRectF.top * heightRatio
        val width = viewWidth.toFloat()
        val height = viewHeight.toFloat()

        var left = x
        var top = y

        // Rebuilds the option cell size from the screen width: a quarter of the width less two 15
        // margins, minus 4 per side for the cell and 2 more for the item, with the height taken as
        // 1.3181819 times the cell width.
        val halfW = DensityUtil.getScreenWidth() - 15.toRoundedInt() * 2
        val cellWidth = halfW / 4.0f - 4.toRoundedInt() * 2
        val itemWidth = cellWidth - 2.toRoundedInt() * 2
        val itemHeight = 1.3181819f * cellWidth - 2.toRoundedInt() * 2

        val itemRadio = itemWidth * 1.0f / itemHeight
        val imiRadio = width * 1.0f / height

        // When the view is wider than a cell, the width is enlarged by 4/3 and the height follows
        // the cell's aspect; otherwise the height is enlarged by 4/3 and the width follows.
        // Example: rect (0,0,100,100) on a 400x400 view with itemRadio 0.7 gives ratios of 4,
        // targetW 533 and targetH 761. That puts left at -66 and top at -180 in view space, and
        // dividing by 4 yields the rect (-16.5,-45,116.75,145.25).
        val back = imiRadio > itemRadio

        val targetW: Int
        val targetH: Int
        if (back) {
            targetW = (width / 0.75f).toInt()
            targetH = (targetW * (1.0f * itemHeight / itemWidth)).toInt()
        } else {
            targetH = (height / 0.75f).toInt()
            targetW = (targetH * itemRadio).toInt()
        }
        // Subtracting the integer half of the overflow keeps the enlarged area centered on the
        // original rect before it is mapped back by the ratios.
        left -= (targetW - viewWidth) / 2
        top -= (targetH - viewHeight) / 2
        left /= widthRatio
        top /= heightRatio

        contentRect = RectF(
            left,
            top,
            left + targetW / widthRatio,
            top + targetH / heightRatio
        )
    }

    inner class VH(private val binding: ItemHairOptionBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            RecyclerViewUtils.setRoundedOutline(binding.contentLayout, 6.toRoundedInt())
            binding.root.setOnClickListener { onItemClick(this@VH, this@HairOptionAdapter, it) }
        }

        private fun onItemClick(
            vh: VH,
            adapter: HairOptionAdapter,
            view: View
        ) {
            // Reads the holder's item at click time, so clicks before the first bind are dropped.
            vh.item?.apply {
                item?.apply {
                    adapter.clickAction.invoke(this)
                }
            }
        }

        private var item: OptionAdapterItem? = null

        fun bind(uiItem: OptionAdapterItem) {
            val selected = uiItem.selected
            item = uiItem
            binding.ivDone.visibility = if (uiItem.done) View.VISIBLE else View.GONE
            binding.ivSelect.visibility = if (selected) View.VISIBLE else View.GONE
            // The mask shows only on a selected row whose option is not the original one.
            binding.groupMask.visibility =
                if (selected && !uiItem.item.isOriOption()) View.VISIBLE else View.GONE
            val rect = contentRect
            // Content-rect mode needs both a result (non-empty text or a bitmap) and a computed
            // rect; otherwise the cell uses fit-center with the placeholder visible.
            if ((!uiItem.text.isNullOrEmpty() || uiItem.bitmap != null) && rect != null) {
                binding.previewImage.contentRect = rect
                binding.previewImage.matrixType = MatrixImageKtView.MatrixType.contentRectType()
                binding.ivImagePlaceholder.visibility = View.GONE
                binding.previewImage.imageMatrix.reset()
            } else {
                binding.previewImage.matrixType = MatrixImageKtView.MatrixType.defaultType()
                binding.previewImage.scaleType = ImageView.ScaleType.FIT_CENTER
                binding.ivImagePlaceholder.visibility = View.VISIBLE
            }
            // A bitmap takes precedence; otherwise the URL from getImageUrl (text, else the option
            // thumbnail) is loaded at its original size rather than the view's size.
            if (uiItem.bitmap != null) {
                Glide.with(binding.previewImage)
                    .load(uiItem.bitmap)
                    .into(binding.previewImage)
            } else {
                Glide.with(binding.previewImage)
                    .load(uiItem.getImageUrl())
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .into(binding.previewImage)
            }
        }
    }
}
