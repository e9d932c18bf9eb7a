/*
 * Feeds a list whose first row is a banner and whose remaining rows map one-to-one onto the stored
 * items, each shifted by one position. setItems swaps in a new list, builds one banner label per
 * item and triggers a full rebind. Each row's view type is a layout resource ID, so creating and
 * binding agree on which holder class a row gets.
 */
package com.welnolix.perfectme.theme.ui.valentine

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import com.welnolix.perfectme.R
import com.welnolix.perfectme.bean.ClickParam
import com.welnolix.perfectme.bean.theme.xmas.XmasItemBean
import com.welnolix.perfectme.bean.theme.xmas.XmasListItemBean
import com.welnolix.perfectme.bean.theme.xmas.XmasVideoItemBean
import com.welnolix.perfectme.bean.theme.xmas.XmasVideoListItemBean
import com.welnolix.perfectme.theme.ui.EmptyHolder

class ValentineAdapter(
    private val context: Context,
    private val onClickBack: () -> Unit,
    private val onClickClass: (Int) -> Unit,
    private val onClickItem: (ClickParam) -> Unit,
    private val onClickPurchase: () -> Unit,
    private val onClickFeature: (XmasVideoItemBean) -> Unit,
) : RecyclerView.Adapter<ViewHolder>() {
    /**
     * Adapter position p reads items[p - 1], because position 0 is the banner.
     */
    private var items = emptyList<XmasItemBean>()
    private var labels = emptyList<String>()

    fun setItems(value: List<XmasItemBean>) {
        items = value
        // Labels stay parallel to items, with the same size and order, and are rebuilt on every
        // call from className.localize().
        labels = value.map { it.className.localize() }
        // Every row is redrawn because the old and new lists are not compared.
        notifyDataSetChanged()
    }

    // 首项为横幅
    override fun getItemCount(): Int = items.size + 1

    override fun getItemViewType(position: Int): Int {
        if (position == 0) return R.layout.holder_valentine_banner

        // With 3 items the count is 4, and positions 1..3 read items[0..2].
        val item = items[position - 1]
        // An item of any other subtype gets the empty layout, which becomes an EmptyHolder that
        // onBindViewHolder leaves unbound.
        return when (item) {
            is XmasListItemBean -> R.layout.view_theme_valentine_list_item
            is XmasVideoListItemBean -> R.layout.view_theme_valentine_video_list_item
            else -> R.layout.view_theme_spring_fes_empty_item
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The casts hold because getItemViewType chose the holder from the same item's subtype.
        // Holders receive the adapter position, not the list index.
        when (holder) {
            is ListHolder -> holder.bind(position, items[position - 1] as XmasListItemBean)
            is VideoListHolder -> holder.bind(position, items[position - 1] as XmasVideoListItemBean)
            is BannerHolder -> holder.updateList(labels)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // viewType is itself a layout resource ID, so it is inflated directly.
        val view = LayoutInflater.from(context).inflate(viewType, parent, false)
        return when (viewType) {
            R.layout.holder_valentine_banner -> BannerHolder(view, onClickBack, onClickClass)
            R.layout.view_theme_valentine_list_item -> ListHolder(view, onClickItem, onClickPurchase)
            R.layout.view_theme_valentine_video_list_item -> VideoListHolder(view, onClickItem, onClickPurchase)
            else -> EmptyHolder(view)
        }
    }
}
