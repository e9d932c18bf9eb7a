/*
 * Drives the header row of the themed page: a back button that calls the supplied callback, and a
 * horizontal list of class names shown by XmasBannerClassAdapter, which passes taps on an index to
 * onClickClass. Names arrive through updateClassNames, and the property setter pushes each new
 * list into the adapter.
 */
package com.welnolix.perfectme.theme.ui.newyear

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.welnolix.perfectme.databinding.HolderNewyearBannerBinding
import com.welnolix.perfectme.util.ScreenUtil
import com.welnolix.video.view.CenterLinearLayoutManager

class BannerHolder(
    view: View,
    onClickBack: () -> Unit,
    onClickClass: (index: Int) -> Unit,
) : ViewHolder(view) {

    private val binding = HolderNewyearBannerBinding.bind(view)

    private val adapter: XmasBannerClassAdapter = XmasBannerClassAdapter(view.context, onClickClass)

    var classNames: List<String> = emptyList()
        set(value) {
            field = value
            // Every assignment reaches the adapter, even when the new list equals the current one.
            adapter.setClassNames(value)
        }

    init {
        binding.cancelButton.setOnClickListener { onClickBack() }

        binding.recycler.adapter = adapter
        binding.recycler.layoutManager = CenterLinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
        binding.recycler.itemAnimator = null

        // Move the back button down by the status bar height
        (binding.cancelButton
            .layoutParams as ConstraintLayout.LayoutParams)
            .topMargin += ScreenUtil.getStatusBarHeight(view.context)
        // The margin is changed in place on the existing layout params, so the view must be asked
        // to lay out again for the new margin to apply.
        binding.cancelButton.requestLayout()
    }

    fun updateClassNames(classNames: List<String>) {
        this.classNames = classNames
    }
}
