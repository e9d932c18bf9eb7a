/*
 * Hosts a Kind2Adapter in a centered horizontal list and reports to the callback the item the list
 * rests on whenever scrolling stops. bind fills the list and the title views from a group, while
 * getItem and getViewHolder let a caller map a position to its item or its on-screen holder.
 */
package com.welnolix.perfectme.theme.halloween.holder

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.adapter.itemdecoration.HorizontalDecoration
import com.welnolix.perfectme.bean.theme.ThemeItem
import com.welnolix.perfectme.bean.theme.halloween.Kind2Group
import com.welnolix.perfectme.databinding.ItemHalloweenKind2Binding
import com.welnolix.perfectme.util.ScreenUtil.dp
import com.welnolix.perfectme.theme.bindTitle
import com.welnolix.perfectme.theme.bindTitleNum
import com.welnolix.perfectme.theme.halloween.HalloweenVM
import com.welnolix.perfectme.theme.halloween.Kind2ClickListener
import com.welnolix.video.view.CenterLinearLayoutManager

class Kind2Holder(view: View, halloweenVM: HalloweenVM, val callback: Kind2ClickListener?): HalloweenHolder(view) {
    private val binding = ItemHalloweenKind2Binding.bind(view)
    /**
     * Public so callers can reach the adapter's items and rows directly.
     */
    val adapter = Kind2Adapter(view.context, halloweenVM)

    init {
        adapter.callback = callback
        binding.recycler.adapter = adapter
        binding.recycler.layoutManager = CenterLinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
        binding.recycler.addItemDecoration(HorizontalDecoration(dp(12), dp(20), dp(20)))
        binding.recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val layoutManager = binding.recycler.layoutManager
                // Reports only when scrolling has fully stopped, not during drags or settling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager is LinearLayoutManager) {
                    // This returns NO_POSITION (-1) when no item is fully visible, and nothing
                    // is reported then.
                    val position = layoutManager.findFirstCompletelyVisibleItemPosition()
                    if (position != RecyclerView.NO_POSITION) {
                        // The position and getItem refer to the same adapter, so the index is
                        // within its current list.
                        callback?.onItemSnapped(getItem(position))
                    }
                }
            }
        })
    }

    fun bind(group: Kind2Group) {
        val items = group.items
        // A null list leaves the previous items and titles in place.
        if (items == null) {
            return
        }
        adapter.setItems(items)
        bindTitle(group, binding.titleName)
        bindTitleNum(group, binding.titleNum)
    }

    /**
     * Throws IndexOutOfBoundsException when pos lies outside the current list.
     */
    fun getItem(pos: Int): ThemeItem {
        return adapter.getItems()[pos]
    }

    fun getViewHolder(pos: Int): RecyclerView.ViewHolder? {
        // Returns null when the row at pos is not currently laid out.
        return binding.recycler.findViewHolderForAdapterPosition(pos)
    }
}
