/*
 * Builds the themed page as one vertical list. Position 0 is always the banner header, and every
 * later position p shows items[p - 1]. getItemViewType picks a layout resource for each bean
 * class, onCreateViewHolder inflates that layout and maps it to a holder, and onBindViewHolder
 * casts the bean back to the class that holder expects. setItems must run before any item rows
 * appear; it also builds the localized class names that the header shows.
 */
package com.welnolix.perfectme.theme.ui.newyear

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.welnolix.perfectme.R
import com.welnolix.perfectme.bean.ClickParam
import com.welnolix.perfectme.bean.theme.xmas.XmasItemBean
import com.welnolix.perfectme.bean.theme.xmas.XmasListItemBean
import com.welnolix.perfectme.bean.theme.xmas.XmasVideoBannerItemBean
import com.welnolix.perfectme.bean.theme.xmas.XmasVideoItemBean
import com.welnolix.perfectme.bean.theme.xmas.XmasVideoListItemBean

class NewYearAdapter(
    private val context: Context,
    private val onClickBack: () -> Unit,
    private val onClickClass: (index: Int) -> Unit,
    private val onClickItem: (ClickParam) -> Unit,
    private val onClickPurchase: () -> Unit,
    private val onClickFeature: (XmasVideoItemBean) -> Unit,
) : RecyclerView.Adapter<ViewHolder>() {

    private var items: List<XmasItemBean> = listOf()

    private var classNames: List<String> = listOf()

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(items: List<XmasItemBean>) {
        this.items = items

        // This gives one localized name per item, kept in item order.
        classNames = items.map { it.className.localize() }

        notifyDataSetChanged()
    }

    // The first position is the banner header
    override fun getItemCount(): Int = items.size + 1

    override fun getItemViewType(position: Int): Int {
        // Layout resource ids double as view type ids, so onCreateViewHolder can inflate viewType
        // directly.
        if (position == 0) return R.layout.holder_newyear_banner

        return when (items[position - 1]) {
            is XmasListItemBean -> R.layout.view_theme_newyear_list_item
            is XmasVideoListItemBean -> R.layout.view_theme_newyear_video_list_item
            is XmasVideoBannerItemBean -> R.layout.view_theme_newyear_banner_item
            // Any other bean falls back to the banner header, as onCreateViewHolder does.
            else -> R.layout.holder_newyear_banner
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (holder) {
            is ListHolder -> holder.bindItem(position, items[position - 1] as XmasListItemBean)
            is VideoListHolder -> holder.bind(position, items[position - 1] as XmasVideoListItemBean)
            is VideoBannerHolder -> holder.bind(position, items[position - 1] as XmasVideoBannerItemBean)
            is BannerHolder -> {
                // The header receives the full name list built by the last setItems call.
                holder.updateClassNames(classNames)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(viewType, parent, false)

        return when (viewType) {
            R.layout.view_theme_newyear_list_item -> ListHolder(view, onClickItem, onClickPurchase)
            R.layout.view_theme_newyear_video_list_item -> VideoListHolder(view, onClickItem, onClickPurchase)
            R.layout.view_theme_newyear_banner_item -> VideoBannerHolder(view, onClickFeature)
            else -> {
                BannerHolder(
                    view,
                    onClickBack = onClickBack,
                    onClickClass = onClickClass,
                )
            }
        }
    }

    companion object {
    }
}
