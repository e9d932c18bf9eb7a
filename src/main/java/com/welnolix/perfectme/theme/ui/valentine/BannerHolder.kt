/*
 * Binds a banner row with a back button and a horizontal, centered list of class names. Assigning
 * items forwards the names to the adapter. updateList also spaces the fixed-width cells evenly
 * across the screen width, replacing any decoration it added before.
 */
package com.welnolix.perfectme.theme.ui.valentine

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.adapter.itemdecoration.HorizontalDecoration
import com.welnolix.perfectme.databinding.HolderValentineBannerBinding
import com.welnolix.perfectme.util.ScreenUtil
import com.welnolix.video.view.CenterLinearLayoutManager

class BannerHolder(view: View, onClickBack: () -> Unit, onClickClass: (Int) -> Unit) : RecyclerView.ViewHolder(view) {
    private val binding = HolderValentineBannerBinding.bind(view)
    /**
     * The initializer sets the backing field directly, so construction does not call the setter or
     * touch the adapter declared below; later assignments do.
     */
    var items = listOf<String>()
        set(value) {
            field = value
            adapter.setClassNames(value)
        }
    private val adapter = ValentineClassAdapter(view.context, onClickClass)

    private var itemDecoration: RecyclerView.ItemDecoration? = null

    init {
        binding.cancelButton.setOnClickListener { onBackClick(onClickBack, it) }
        binding.recycler.adapter = adapter
        binding.recycler.layoutManager = CenterLinearLayoutManager(view.context,  RecyclerView.HORIZONTAL, false)
        binding.recycler.itemAnimator = null

        // The top margin scales with the screen width.
        val paramTop = ((ScreenUtil.getScreenWidth() / 1.5220588f).toInt() * 0.8161765f).toInt()
        (binding.recycler.layoutParams as ViewGroup.MarginLayoutParams).let {
            it.topMargin = paramTop
            binding.recycler.layoutParams = it
        }
    }

    private fun onBackClick(onClickBack: () -> Unit, it: View) {
        onClickBack.invoke()
    }

    fun updateList(items: List<String>) {
        this.items = items

        // Removed first so that repeated updateList calls do not stack spacing decorations.
        itemDecoration?.let { binding.recycler.removeItemDecoration(it) }
        // Zero or one name adds no spacing, which also keeps size - 1 from being zero in the
        // division below.
        if (items.size > 1) {
            val itemWidth = ScreenUtil.dp2px(160)
            val itemMargin = ScreenUtil.dp2px(40)
            // For example, with a 1080 px screen, 320 px cells, 80 px of margin and 3 names: 1080
            // - 80 - 960 = 40, so the spacing is 20.
            val margin = ScreenUtil.getScreenWidth() - itemMargin - itemWidth * items.size
            val spacing = margin / (items.size - 1)
            // When the cells do not fit, no decoration is added.
            if (spacing <= 0) return

            itemDecoration = HorizontalDecoration(spacing, ScreenUtil.dp2px(0), ScreenUtil.dp2px(0)).also {
                binding.recycler.addItemDecoration(it)
            }
        }
    }
}
