/*
 * Header row with a back button and a horizontally scrolling strip of class names, whose taps go
 * to onClickClass. The back button's top margin is pushed down by the status bar height once, when
 * the holder is created, so rebinding does not add it again.
 */
package com.welnolix.perfectme.theme.ui.xmas

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.databinding.HolderXmasBannerBinding
import com.welnolix.perfectme.util.ScreenUtil
import com.welnolix.video.view.CenterLinearLayoutManager

class BannerHolder(
    view: View,
    onClickBack: () -> Unit,
    onClickClass: (Int) -> Unit
) : RecyclerView.ViewHolder(view) {

    private val v = HolderXmasBannerBinding.bind(view)

    private val adapter = XmasBannerClassAdapter(view.context, onClickClass)

    private var items = emptyList<String>()

    init {
        v.cancelButton.setOnClickListener { onClickBack() }
        v.recycler.adapter = adapter
        v.recycler.layoutManager = CenterLinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
        // With no item animator, replacing the class names redraws the strip without change
        // animations.
        v.recycler.itemAnimator = null
        // 状态栏适配
        (v.cancelButton.layoutParams as ConstraintLayout.LayoutParams).topMargin += ScreenUtil.getStatusBarHeight(view.context)
        v.cancelButton.requestLayout()
    }

    fun setItems(list: List<String>) {
        updateItems(list)
    }

    fun updateItems(value: List<String>) {
        items = value
        adapter.setClassNames(value)
    }

}
