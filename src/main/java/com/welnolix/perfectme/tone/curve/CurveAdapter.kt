/*
 * Lists the curve channels as tiles with a title, an icon and a used mark, and reports a tap with
 * the tapped item's innerName. New lists go through MenuDiffUtil. Each holder keeps the item it
 * last bound, so its click listener, set once when the holder is created, reports whichever item
 * the row currently shows.
 */
package com.welnolix.perfectme.tone.curve

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.databinding.ItemCurveBinding
import com.welnolix.perfectme.ktutil.diff.MenuDiffUtil
import app.curve2.CurveAdapterUiItem

class CurveAdapter(
    val context: Context,
    val callback: (name: String) -> Unit,
) : RecyclerView.Adapter<CurveAdapter.ItemHolder>() {

    private var items: List<CurveAdapterUiItem> = emptyList()
    private val diffUtil = MenuDiffUtil(items, this)

    fun setItems(value: List<CurveAdapterUiItem>) {
        diffUtil.updateList(value)
        items = value
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        return ItemHolder(ItemCurveBinding.inflate(LayoutInflater.from(context), parent, false).root)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        holder.bind(items[position])
    }

    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val binding = ItemCurveBinding.bind(view)

        /**
         * Null before the first bind, in which case a tap does nothing.
         */
        private var curveItem: CurveAdapterUiItem? = null

        init {
            binding.root.setOnClickListener {
                curveItem?.let {
                    this@CurveAdapter.callback(it.innerName)
                }
            }
        }

        fun bind(curveAdapterUiItem: CurveAdapterUiItem) = with(binding) {
            curveItem = curveAdapterUiItem
            titleText.text = context.getText(curveAdapterUiItem.name)
            // Selection is shown through the root view's selected state; the used mark is GONE,
            // taking no space, when the channel is unused.
            root.isSelected = curveAdapterUiItem.selected
            usedSign.visibility = if (curveAdapterUiItem.hasUsed) View.VISIBLE else View.GONE
            iconImage.setImageResource(curveAdapterUiItem.drawable)
        }
    }
}
