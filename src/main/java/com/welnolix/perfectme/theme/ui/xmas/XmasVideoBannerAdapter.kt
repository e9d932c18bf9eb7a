/*
 * Supplies the banner cards of a video list backed by EndlessAdapter. setItems replaces the list
 * and redraws every row. EndlessAdapter calls bindRealItem with both the real list index and the
 * adapter position. Lookups such as getVideoUrl take an adapter position and map it through
 * getRealPosition before indexing items. Each holder keeps its bound bean so that a click reports
 * that bean to onClickBanner. A holder draws its border only when its adapter position equals
 * selectIndex.
 */
package com.welnolix.perfectme.theme.ui.xmas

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
import com.welnolix.perfectme.ktutil.adapterObservable
import com.welnolix.perfectme.ktutil.diff.EndlessAdapter
import com.welnolix.perfectme.util.ScreenUtil
import app.util6.RecyclerViewUtils
import com.bumptech.glide.Glide
import app.preload.ViewSupplier

class XmasVideoBannerAdapter(
    private val context: Context ,
    private val onClickBanner: (XmasVideoItemBean) -> Unit
) : EndlessAdapter<XmasVideoBannerAdapter.VH>(){


    private var items = emptyList<XmasVideoItemBean>()

    /**
     * Holds an adapter position, not an index into items, because bind22 compares it with
     * adapterPos.
     */
    var selectIndex by adapterObservable(0)

    fun setItems(value : List<XmasVideoItemBean>){
        items = value
        notifyDataSetChanged()
    }

    /**
     * index is an adapter position, like adapterPos in bindRealItem, and is mapped to an items
     * index before the lookup.
     */
    fun getLocalVideoPath(index: Int): String {
        return items[getRealPosition(index)].localVideoPath
    }
    fun getVideoUrl(index: Int): String {
        return items[getRealPosition(index)].videoUrl
    }

    override val realItemCount: Int get() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(context).inflate(R.layout.view_theme_2024_banner , parent , false)
        return VH(view)
    }

    override fun bindRealItem(holder: RecyclerView.ViewHolder, realPos: Int, adapterPos: Int) {
        (holder as VH).bind22(adapterPos , items[realPos])
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) , ViewSupplier {

        private val binding = ViewTheme2024BannerBinding.bind(view)

        /**
         * Stays null until the first bind22, so a click on a holder that has never been bound is
         * ignored.
         */
        private var item : XmasVideoItemBean? = null

        init {
            binding.root.setOnClickListener { item?.let { onClickBanner(it) } }

            // The image, holder and background are clipped to the same 10 dp corners so that their
            // edges line up.
            RecyclerViewUtils.setRoundedOutline(binding.image, ScreenUtil.dpToPx(10))
            RecyclerViewUtils.setRoundedOutline(binding.holder, ScreenUtil.dpToPx(10))
            RecyclerViewUtils.setRoundedOutline(binding.bgView, ScreenUtil.dpToPx(10))

            binding.bgView.setBackgroundColor(Color.parseColor("#E1EDBD"))
            binding.placeholder.setImageResource(R.drawable.active_christmas_img_default)
        }



        fun bind22(index : Int , data : XmasVideoItemBean){
            item = data
            binding.title.text = data.name.localize()
            // Compares the adapter position, so only the card at the selected position shows the
            // border, not every repeat of the same real item.
            binding.border.isVisible = index == selectIndex
            Glide.with(context).load(data.thumbUrl).into(binding.image)
        }

        /**
         * Gives the holder container as the view this holder supplies through ViewSupplier.
         */
        override fun get(): ViewGroup = binding.holder

    }
}
