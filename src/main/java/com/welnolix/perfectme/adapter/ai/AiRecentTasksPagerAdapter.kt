/*
 * Builds one page per RecentTaskPagerItem, and each page holds its own AiRecentTasksAdapter in a
 * two-column grid. submitList and setSelectionMode both rebind every page. A bind copies the
 * section's tasks into the page's adapter and passes the selection mode as that adapter's bottom
 * visibility. It shows the title view only when the section has no tasks. A task tap goes to the
 * view model's onTaskClick.
 */
package com.welnolix.perfectme.adapter.ai

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.R
import com.welnolix.perfectme.ai.aiprofile.vm.RecentTaskActivityVM
import com.welnolix.perfectme.databinding.ViewAigcRecentTaskPagerBinding

/**
 * One page per function tab of the recent-task screen; each page lists that function's tasks in
 * two columns, and a tap goes to the view model.
 */
class AiRecentTasksPagerAdapter(
    private val context: Context,
    private val viewModel: RecentTaskActivityVM
) : RecyclerView.Adapter<AiRecentTasksPagerAdapter.PageVH>() {

    private var sections: List<RecentTaskPagerItem> = emptyList()

    private var selectionMode = false

    @SuppressLint("NotifyDataSetChanged")
    fun submitList(list: List<RecentTaskPagerItem>) {
        sections = list
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setSelectionMode(selectionMode: Boolean) {
        this.selectionMode = selectionMode
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = sections.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageVH {
        val view = LayoutInflater.from(context).inflate(R.layout.view_aigc_recent_task_pager, parent, false)
        return PageVH(ViewAigcRecentTaskPagerBinding.bind(view))
    }

    override fun onBindViewHolder(holder: PageVH, position: Int) {
        holder.bind(sections[position])
    }

    inner class PageVH(private val binding: ViewAigcRecentTaskPagerBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Each page keeps one inner adapter for its lifetime; bind only swaps its data.
         */
        private val adapter = AiRecentTasksAdapter(context) { viewModel.onTaskClick(it) }

        init {
            // The last row is the bottom spacer and spans both columns.
            binding.typeRv.layoutManager = GridLayoutManager(context, 2).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    // With 5 tasks, positions 0 to 4 take one column each and position 5 takes
                    // both.
                    override fun getSpanSize(position: Int): Int = if (position == adapter.tasks.size) 2 else 1
                }
            }
            binding.typeRv.adapter = adapter
        }

        fun bind(section: RecentTaskPagerItem) {
            // toList makes a copy, so later changes to the section's list do not reach the page
            // until it is rebound.
            adapter.tasks = section.list.toList()
            adapter.isBottomVisible = selectionMode
            // The title view is shown only for a section without tasks.
            binding.title.isVisible = section.list.isEmpty()
        }
    }
}
