/*
 * Holds the banner header: a cancel button and a horizontal strip of class names drawn by
 * SpringFesClassAdapter. Clicks on the strip go straight to onClickClass. updateList hands the
 * names to the adapter and then swaps the strip's spacing decoration for one computed from the
 * screen width and the item count. The strip's top margin is fixed once in init from the screen
 * width.
 */
package com.welnolix.perfectme.theme.ui.springfes

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.adapter.itemdecoration.HorizontalDecoration
import com.welnolix.perfectme.databinding.HolderSpringfesBannerBinding
import com.welnolix.perfectme.util.ScreenUtil
import com.welnolix.video.view.CenterLinearLayoutManager

class BannerHolder(
    view: View,
    onClickBack: () -> Unit,
    onClickClass: (position: Int) -> Unit
) : RecyclerView.ViewHolder(view) {

    private val binding = HolderSpringfesBannerBinding.bind(view)

    private val classAdapter = SpringFesClassAdapter(view.context, onClickClass)

    private var bannerList = emptyList<String>()

    /**
     * Kept so the previous decoration can be removed on the next update; without it, spacing from
     * every update would stack up.
     */
    private var itemDecoration: RecyclerView.ItemDecoration? = null

    init {
        binding.cancelButton.setOnClickListener {
            onClickBack.invoke()
        }
        binding.recycler.adapter = classAdapter
        binding.recycler.layoutManager =
            CenterLinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
        // With no animator, the full rebinds from notifyDataSetChanged show no change animations.
        binding.recycler.itemAnimator = null

        // Top margin proportional to the screen width
        val topMargin = (ScreenUtil.getScreenWidth() / 1.5220588F).toInt() * 0.8308824F
        (binding.recycler.layoutParams as ViewGroup.MarginLayoutParams).apply {
            // For example, with a 1080 px screen: 1080 / 1.5220588 ≈ 709.6, truncated to 709, then
            // × 0.8308824 ≈ 589.1, so the margin is 589 px.
            this.topMargin = topMargin.toInt()
        }.let {
            binding.recycler.layoutParams = it
        }
    }

    fun updateList(list: List<String>) {
        setBannerList(list)
        itemDecoration?.let {
            binding.recycler.removeItemDecoration(it)
        }
        // A single item gets no spacing, and this check also keeps the division below from using a
        // zero divisor.
        if (list.size > 1) {
            // Spacing that spreads the class items across the screen width
            val width = (ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(40) - ScreenUtil.dpToPx(102) * list.size) / (list.size - 1)
            // For example, 1080 px at 3 px per dp gives 40 dp = 120 and 102 dp = 306, so 3 items
            // give (1080 − 120 − 918) / 2 = 21 px. When the items do not fit, the old decoration
            // is already gone and none is added.
            if (width <= 0) {
                return
            }
            val decoration = HorizontalDecoration(width, ScreenUtil.dpToPx(0), ScreenUtil.dpToPx(0))
            binding.recycler.addItemDecoration(decoration)
            itemDecoration = decoration
        }
    }

    /**
     * Updates only the names and leaves the spacing decoration as it is.
     */
    fun setBannerList(bannerList: List<String>) {
        this.bannerList = bannerList
        classAdapter.setClassNames(bannerList)
    }

}
