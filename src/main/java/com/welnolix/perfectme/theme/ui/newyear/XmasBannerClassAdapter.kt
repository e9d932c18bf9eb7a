/*
 * Shows a horizontal row of class names in which every cell gets an equal share of the screen
 * width. setClassNames replaces the whole list and redraws every row. Each holder stores its bound
 * position, so the click listener it sets once reports the row it currently shows through
 * onClickClass. The first row is always drawn as selected, with white text and the selected
 * background.
 */
package com.welnolix.perfectme.theme.ui.newyear

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.R
import com.welnolix.perfectme.databinding.ViewNewyearBannerClassItemBinding
import com.welnolix.perfectme.util.ScreenUtil

class XmasBannerClassAdapter(
    private val context: Context,
    private val onClickClass: (position: Int) -> Unit
) : RecyclerView.Adapter<XmasBannerClassAdapter.VH>() {

    private var classNames = emptyList<String>()

    /**
     * Divides the screen width by the number of names; for example, 1080 px with 4 names gives 270
     * px per cell. From bind there is at least one name, since rows are bound only below
     * getItemCount.
     */
    fun calculateItemWidth(): Int {
        return ScreenUtil.getScreenWidth() / classNames.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(context).inflate(
            R.layout.view_newyear_banner_class_item,
            parent,
            false
        )
        return VH(view)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        // Selection is fixed to position 0, and clicks do not move it.
        holder.bind(classNames[position], position, position == 0)
    }

    override fun getItemCount() = classNames.size

    fun setClassNames(classNames: List<String>) {
        this.classNames = classNames
        notifyDataSetChanged()
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        private val binding = ViewNewyearBannerClassItemBinding.bind(view)

        /**
         * Set in bind so the listener attached once in init reports the row this holder currently
         * shows.
         */
        private var position = 0

        init {
            binding.root.setOnClickListener {
                onClickClass.invoke(position)
            }
        }

        fun bind(name: String, position: Int, isSelected: Boolean) {
            this.position = position

            // The width is set again on every bind because a recycled view may still carry a width
            // computed for a list of another size.
            itemView.layoutParams.width = calculateItemWidth()
            itemView.requestLayout()

            binding.name.text = name
            if (isSelected) {
                binding.name.setTextColor(Color.WHITE)
                binding.name.setBackgroundResource(R.drawable.active_newyear_top_class_selected)
            } else {
                binding.name.setTextColor(Color.parseColor("#FF94A4FF"))
                binding.name.setBackgroundResource(R.drawable.active_newyear_top_class_unselected)
            }
        }
    }
}
