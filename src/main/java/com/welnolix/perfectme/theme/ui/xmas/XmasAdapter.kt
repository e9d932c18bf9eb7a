/*
 * Feeds the Christmas theme page's RecyclerView. Adapter position 0 is a banner holding the class
 * names, and each later position p shows items[p - 1] in a holder chosen by the bean's type.
 * getItemViewType returns a layout resource id, and onCreateViewHolder both inflates that id and
 * uses it to pick the holder class, so the two when blocks must list the same layouts. Section
 * holders also receive the bean before theirs, which is null for the first section, for their
 * background and badge choice. Click callbacks pass straight through to the holders.
 */
package com.welnolix.perfectme.theme.ui.xmas

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.R
import com.welnolix.perfectme.bean.ClickParam
import com.welnolix.perfectme.bean.theme.xmas.XmasItemBean
import com.welnolix.perfectme.bean.theme.xmas.XmasListItemBean
import com.welnolix.perfectme.bean.theme.xmas.XmasVideoBannerItemBean
import com.welnolix.perfectme.bean.theme.xmas.XmasVideoItemBean
import com.welnolix.perfectme.bean.theme.xmas.XmasVideoListItemBean

class XmasAdapter(
    private val context: Context,
    private val onClickBack: () -> Unit,
    private val onClickClass: (Int) -> Unit,
    private val onClickItem: (ClickParam) -> Unit,
    private val onClickPurchase: () -> Unit,
    private val onClickFeature: (XmasVideoItemBean) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Class names are rebuilt on every setItems, localized and kept in the same order as items.
     */
    private var items: List<XmasItemBean> = emptyList()
    private var classNames: List<String> = emptyList()

    fun setItems(value: List<XmasItemBean>) {
        this.items = value
        this.classNames = value.map { it.className.localize() }
        // The whole list is redrawn, including the banner at position 0.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // The extra row is the banner, so an empty list still shows the banner.
        return items.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            R.layout.holder_xmas_banner
        } else {
            when (val item = items[position - 1]) {
                is XmasListItemBean -> R.layout.view_theme_xmas_list_item
                is XmasVideoListItemBean -> R.layout.view_theme_xmas_video_list_item
                is XmasVideoBannerItemBean -> R.layout.view_theme_xmas_banner_item
                // Any other bean falls back to the banner, as onCreateViewHolder does.
                else -> R.layout.holder_xmas_banner
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ListHolder) {
            // position - 2 is the previous section's index; at position 1 it is -1, and getOrNull
            // gives null.
            holder.bind(position, items[position - 1] as XmasListItemBean, items.getOrNull(position - 2))
        } else if (holder is VideoListHolder) {
            holder.bind(position, items[position - 1] as XmasVideoListItemBean, items.getOrNull(position - 2))
        } else if (holder is VideoBannerHolder) {
            holder.bind(position, items[position - 1] as XmasVideoBannerItemBean, items.getOrNull(position - 2))
        } else if (holder is BannerHolder) {
            holder.setItems(classNames)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(viewType, parent, false)
        return when (viewType) {
            R.layout.holder_xmas_banner -> BannerHolder(view, onClickBack, onClickClass)
            R.layout.view_theme_xmas_list_item -> ListHolder(view, onClickItem, onClickPurchase)
            R.layout.view_theme_xmas_video_list_item -> VideoListHolder(view, onClickItem, onClickPurchase)
            R.layout.view_theme_xmas_banner_item -> VideoBannerHolder(view, onClickFeature)
            else -> {
                BannerHolder(view, onClickBack, onClickClass)
            }
        }
    }

    companion object
}
