/*
 * Renders RecentTaskTabUiItem entries as clickable tabs, each with a name, a selected state and an
 * optional dot icon. submitItems feeds ListAdapter, whose DiffUtil matches tabs by id, and
 * onBindViewHolder passes each item with the shared itemWidth and the click callback into
 * ViewHolder.bind.
 */
package com.welnolix.video.plate.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.adapter.ai.RecentTaskTabUiItem
import com.welnolix.perfectme.databinding.ViewAiTaskTabBinding
import com.welnolix.perfectme.ktutil.toRoundedInt

class AiTaskTabAdapter(private val onClickCallback: (RecentTaskTabUiItem) -> Unit) :
    ListAdapter<RecentTaskTabUiItem, AiTaskTabAdapter.ViewHolder>(ItemDiffCallback) {

    /**
     * Width given to every tab's root on bind; it stays WRAP_CONTENT until setItemWidth sets
     * another value.
     */
    private var itemWidth = WRAP_CONTENT

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position), itemWidth, onClickCallback)
    }

    fun submitItems(list: List<RecentTaskTabUiItem>) {
        // ListAdapter ignores a submitList call that passes the list instance it already holds, so
        // the items are run through copy() and placed in a new ArrayList each time.
        val items = list.map { it.copy() }
        submitList(ArrayList(items))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            ViewAiTaskTabBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    fun setItemWidth(width: Int) {
        // There is no notify call here, so tabs that are already bound keep their old width until
        // they are bound again.
        itemWidth = width
    }

    class ViewHolder(private val binding: ViewAiTaskTabBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(
            item: RecentTaskTabUiItem,
            itemW: Int,
            onClickCallback: (RecentTaskTabUiItem) -> Unit
        ) {
            binding.tabLabel.text = item.name
            binding.root.run {
                isSelected = item.selectedMode
                setOnClickListener { onClickCallback(item) }
            }
            binding.tabIcon.visibility = if (item.showDot) View.VISIBLE else View.GONE
            binding.root.layoutParams.apply {
                width = itemW
                height = (34f).toRoundedInt()
            }
            binding.root.requestLayout()
        }
    }

    private object ItemDiffCallback : DiffUtil.ItemCallback<RecentTaskTabUiItem>() {
        override fun areItemsTheSame(oldItem: RecentTaskTabUiItem, newItem: RecentTaskTabUiItem): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: RecentTaskTabUiItem, newItem: RecentTaskTabUiItem): Boolean {
            // Only selection and dot state count as content, so a tab whose name changes but keeps
            // its id is not rebound.
            return oldItem.selectedMode == newItem.selectedMode &&
                    oldItem.showDot == newItem.showDot
        }
    }
}
