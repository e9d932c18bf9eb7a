/*
 * Shows SubFuncUiItem rows, each a label beside a BidirectionalSeekBar, and reports slider moves
 * to the owner as fractions of the bar's range. setItems copies the new items into the shared
 * list, widens the common label width from their texts, then hands the list to MenuDiffUtil. Every
 * holder reads that width when bound, so all labels line up at the widest one. User drags go to
 * onAdjust with the bound item's id, and the end of a drag goes to onAdjustEnd.
 */
package com.welnolix.perfectme.tone

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.databinding.ItemToneSubFuncBarBinding
import com.welnolix.perfectme.ktutil.diff.MenuDiffUtil
import com.welnolix.perfectme.ktutil.lazyNone
import com.welnolix.perfectme.ktutil.toRoundedInt
import com.welnolix.perfectme.view.BidirectionalSeekBar
import kotlin.math.roundToInt
import app.subfunc.SubFuncUiItem

class SubFuncAdapter(
    val context: Context,
    val onAdjust: (itemId: String?, progress: Float) -> Unit,
    val onAdjustEnd: (itemId: String?) -> Unit,
) : RecyclerView.Adapter<SubFuncAdapter.ItemHolder>() {

    companion object {
        /**
         * Extra width added to the widest label, sized through toRoundedInt.
         */
        val padding = 2.toRoundedInt()
    }

    /**
     * Widest label width seen so far, in pixels; it is never lowered, so it also covers items from
     * earlier setItems calls.
     */
    private var maxLabelWidth = 0
    private val items = mutableListOf<SubFuncUiItem>()
    private val diffUtil = MenuDiffUtil(items, this)
    /**
     * Paint used only to measure label text, created on the first measurement.
     */
    private val textPaint by lazyNone {
        Paint().apply {
            this@apply.textSize = 11.toRoundedInt().toFloat()
        }
    }

    /**
     * Keeps the largest rounded width, e.g. labels measuring 40.3 and 52.6 pixels leave 53.
     */
    private fun measureLabels() {
        for (item in items) {
            val width = textPaint.measureText(context.getText(item.name) as String)
            if (width > maxLabelWidth) {
                maxLabelWidth = width.roundToInt()
            }
        }
    }

    fun setItems(value: List<SubFuncUiItem>) {
        items.clear()
        items += value
        // Labels are measured before the list is diffed, so rows rebound afterwards read the
        // updated width.
        measureLabels()
        diffUtil.updateList(items)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        return ItemHolder(ItemToneSubFuncBarBinding.inflate(LayoutInflater.from(context), parent, false).root)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        holder.bind(items[position])
    }

    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val binding = ItemToneSubFuncBarBinding.bind(view)

        /**
         * Item last bound to this row; before the first bind it is null and callbacks receive a
         * null id.
         */
        private var subFuncItem: SubFuncUiItem? = null

        init {
            binding.seekBar.setSeekBarListener(object : BidirectionalSeekBar.SeekBarListener {

                override fun onSeekStart(bidirectionalSeekBar: BidirectionalSeekBar?) {}

                override fun onSeekEnd(bidirectionalSeekBar: BidirectionalSeekBar?) {
                    onAdjustEnd(subFuncItem?.id)
                }

                override fun onProgressChanged(bidirectionalSeekBar: BidirectionalSeekBar?, progress: Int, fromUser: Boolean) {
                    // Only user drags are reported, so setting progress in bind does not echo
                    // back; e.g. progress 35 on a bar with max 100 sends 0.35.
                    if (fromUser) {
                        onAdjust(subFuncItem?.id,
                            progress * 1f / bidirectionalSeekBar!!.max)
                    }
                }
            })
        }

        fun bind(subFuncUiItem: SubFuncUiItem) = with(binding) {
            updateWidth()
            subFuncItem = subFuncUiItem
            label.text = context.getString(subFuncUiItem.name)
            ivUsed.visibility = View.INVISIBLE
            // While the user is dragging, a rebind leaves the thumb alone so the drag is not
            // overwritten; otherwise a stored 0.7 with max 100 puts the thumb at 70.
            if (!seekBar.isTracking) {
                seekBar.progress = (subFuncUiItem.progress * seekBar.max).toInt()
            }
        }

        fun updateWidth() = with(binding) {
            label.updateLayoutParams {
                width = maxLabelWidth + padding
            }
        }
    }
}
