/*
 * Builds the top-level page: position 0 is always the banner, and each later position p shows
 * items[p − 1]. getItemViewType returns a layout resource id, and onCreateViewHolder inflates that
 * id directly and picks the matching holder, using EmptyHolder for any other type. setItems also
 * derives the localized class names, and the banner receives them on each bind. Back, class, item,
 * purchase and feature callbacks are handed down to the holders that use them.
 */
package com.welnolix.perfectme.theme.ui.springfes

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.R
import com.welnolix.perfectme.bean.ClickParam
import com.welnolix.perfectme.bean.theme.xmas.XmasItemBean
import com.welnolix.perfectme.bean.theme.xmas.XmasListItemBean
import com.welnolix.perfectme.bean.theme.xmas.XmasVideoItemBean
import com.welnolix.perfectme.bean.theme.xmas.XmasVideoListItemBean
import com.welnolix.perfectme.theme.ui.EmptyHolder

class SpringFesAdapter(
    private val context: Context,
    private val onClickBack: () -> Unit,
    private val onClickClass: (position: Int) -> Unit,
    private val onClickItem: (ClickParam) -> Unit,
    private val onClickPurchase: () -> Unit,
    private val onClickFeature: (XmasVideoItemBean) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items = emptyList<XmasItemBean>()

    /**
     * Parallel to items: the name at index i belongs to the section at position i + 1.
     */
    private var classNames = emptyList<String>()

    fun setItems(items: List<XmasItemBean>) {
        this.items = items
        // Both lists are set together so the banner names always match the sections.
        this.classNames = items.map {
            it.className.localize()
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The view type is a layout id, so it can be inflated as-is.
        val view = LayoutInflater.from(context).inflate(
            viewType,
            parent,
            false
        )

        return when (viewType) {
            R.layout.holder_springfes_banner -> BannerHolder(view, onClickBack, onClickClass)
            R.layout.view_theme_spring_fes_list_item -> ListHolder(view, onClickItem, onClickPurchase)
            R.layout.view_theme_spring_fes_video_list_item -> VideoListHolder(
                view,
                onClickItem,
                onClickPurchase
            )

            else -> EmptyHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ListHolder) {
            // Subtracts 1 to skip the banner; the cast holds because getItemViewType picked this
            // layout for that bean type.
            holder.bindItem(position, items[position - 1] as XmasListItemBean)
        } else if (holder is VideoListHolder) {
            holder.bindItem(position, items[position - 1] as XmasVideoListItemBean)
        } else if (holder is BannerHolder) {
            // The banner rebinds on every full refresh, which also recomputes its spacing
            // decoration.
            holder.updateList(classNames)
        }
    }

    /**
     * For example, items [list, video] give: 0 → banner, 1 → list layout, 2 → video layout.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return R.layout.holder_springfes_banner
        }

        val xmasItem = items[position - 1]
        return when (xmasItem) {
            is XmasListItemBean -> R.layout.view_theme_spring_fes_list_item
            is XmasVideoListItemBean -> R.layout.view_theme_spring_fes_video_list_item
            else -> R.layout.view_theme_spring_fes_empty_item
        }
    }

    /**
     * Adds one row for the banner, so an empty item list still shows the banner (count 1).
     */
    override fun getItemCount() = items.size + 1
}
