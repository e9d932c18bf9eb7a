/*
 * Lists the theme's class names as tappable entries in the Christmas banner and reports a tap by
 * its index through onClickClass. Each holder remembers the position given to bind, so the
 * callback receives the index of the name last bound to that holder.
 */
package com.welnolix.perfectme.theme.ui.xmas

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.R
import com.welnolix.perfectme.databinding.ViewXmasBannerClassItemBinding
import com.welnolix.perfectme.util.ScreenUtil

class XmasBannerClassAdapter(
    private val context: Context,
    private val onClickClass: (Int) -> Unit
) : RecyclerView.Adapter<XmasBannerClassAdapter.VH>() {

    private var classNames: List<String> = emptyList()

    fun setClassNames(value: List<String>) {
        this.classNames = value
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return classNames.size
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        // Only the first name is drawn as active; nothing in this adapter changes which entry that
        // is.
        holder.bind(classNames[position], position, position == 0)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.view_xmas_banner_class_item, parent, false)
        return VH(view)
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        private var position: Int = 0
        private val binding = ViewXmasBannerClassItemBinding.bind(view).apply {
            // Rows start without a stroke, and bind then sets the stroke for each row.
            name.strokeWidth = 0f
            root.setOnClickListener(::onItemClick)
        }

        private fun onItemClick(view: View?) {
            onClickClass.invoke(position)
        }

        fun bind(name: String, position: Int, isActive: Boolean) {
            this.position = position
            binding.name.text = name
            // Active rows get a 2dp outline and a visible icon, and inactive rows clear both,
            // since a recycled holder keeps whatever state it had last.
            if (isActive) {
                binding.name.strokeWidth = ScreenUtil.dp(2).toFloat()
                binding.icon.isVisible = true
            } else {
                binding.name.strokeWidth = 0f
                binding.icon.isVisible = false
            }
        }
    }
}
