/*
 * Supplies pages for an endless horizontal pager of banner videos. getRealPosition maps a raw
 * pager position onto an index in items. bindRealItem binds that item's thumbnail, localized title
 * and a border marking the selected page. Owners read localPath and videoUrl by raw position to
 * feed a video player, set selectIndex as pages change, and replace the whole list with setItems.
 * Each holder hands a player its inner holder view to play into.
 */
package com.welnolix.perfectme.theme.ui.newyear

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.R
import com.welnolix.perfectme.bean.theme.xmas.XmasVideoItemBean
import com.welnolix.perfectme.bean.theme.xmas.localVideoPath
import com.welnolix.perfectme.bean.theme.xmas.thumbUrl
import com.welnolix.perfectme.bean.theme.xmas.videoUrl
import com.welnolix.perfectme.databinding.ViewTheme2024BannerBinding
import com.welnolix.perfectme.util.ScreenUtil
import com.welnolix.perfectme.ktutil.adapterObservable
import com.welnolix.perfectme.ktutil.diff.EndlessAdapter
import app.util6.RecyclerViewUtils
import com.bumptech.glide.Glide
import app.preload.ViewSupplier

class NewYearVideoBannerAdapter(
    private val context: Context,
    private val onClickBanner: (XmasVideoItemBean) -> Unit
) : EndlessAdapter<NewYearVideoBannerAdapter.VH>() {

    /**
     * Replaced wholesale by setItems, and realItemCount follows its size.
     */
    private var items: List<XmasVideoItemBean> = emptyList()

    /**
     * Compared with the raw position passed to bind, not the real index, so it holds a raw pager
     * position. It starts at 0.
     */
    var selectIndex: Int by adapterObservable(0)

    override val realItemCount: Int get() = items.size

    /**
     * Takes a raw pager position and translates it with getRealPosition before indexing items, so
     * callers can pass pager indices directly; videoUrl does the same.
     */
    fun localPath(position: Int) = items[getRealPosition(position)].localVideoPath

    fun videoUrl(position: Int) = items[getRealPosition(position)].videoUrl

    /**
     * position indexes items, while rawPosition goes on to bind, where it is checked against
     * selectIndex.
     */
    override fun bindRealItem(holder: RecyclerView.ViewHolder, position: Int, rawPosition: Int) {
        (holder as VH).bind(rawPosition, items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(context).inflate(R.layout.view_theme_2024_banner, parent, false)
        return VH(view)
    }

    /**
     * A full reset with no diffing, so every attached page rebinds.
     */
    fun setItems(value: List<XmasVideoItemBean>) {
        items = value
        notifyDataSetChanged()
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view), ViewSupplier {
        private val binding = ViewTheme2024BannerBinding.bind(view)
        /**
         * Read by the click listener set once in init, so a click reports whichever item is bound
         * at that moment. It is null before the first bind, when a click does nothing.
         */
        private var currentItem: XmasVideoItemBean? = null

        init {
            binding.root.setOnClickListener {
                currentItem?.let(onClickBanner)
            }
            // The same 10dp radius on image, holder and bgView keeps the stacked layers' corners
            // aligned.
            RecyclerViewUtils.setRoundedOutline(binding.image, ScreenUtil.dp(10))
            RecyclerViewUtils.setRoundedOutline(binding.holder, ScreenUtil.dp(10))
            RecyclerViewUtils.setRoundedOutline(binding.bgView, ScreenUtil.dp(10))
            binding.border.setBackgroundResource(R.drawable.shape_r10_str2_5466c2)
            binding.bgView.setBackgroundColor(Color.parseColor("#3f4666"))
            binding.placeholder.setImageResource(R.drawable.active_newyear_img_default)
        }

        fun bind(position: Int, item: XmasVideoItemBean) {
            currentItem = item
            binding.title.text = item.name.localize()
            // Only the page whose raw position equals selectIndex gets the border, so other copies
            // of the same item elsewhere in the endless range stay plain.
            binding.border.isVisible = position == selectIndex
            Glide.with(context).load(item.thumbUrl).into(binding.image)
        }

        /**
         * Gives the player the holder container rather than the whole page, so video appears
         * inside the rounded frame.
         */
        override fun get(): ViewGroup = binding.holder
    }
}
