/*
 * Adapter for the spring festival class strip. Like the new-year class adapter, it binds one name
 * per row and reports clicked positions through onClickClass. It marks selection through the row
 * view's selected state instead of setting colours, and position 0 is always the selected row.
 */
package com.welnolix.perfectme.theme.ui.springfes

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.R
import com.welnolix.perfectme.databinding.ViewSpringfesBannerClassItemBinding

class SpringFesClassAdapter(
    private val context: Context,
    private val onClickClass: (position: Int) -> Unit
) : RecyclerView.Adapter<SpringFesClassAdapter.VH>() {

    private var classNames = emptyList<String>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(context).inflate(
            R.layout.view_springfes_banner_class_item,
            parent,
            false
        )
        return VH(view)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(classNames[position], position, position == 0)
    }

    override fun getItemCount() = classNames.size

    fun setClassNames(classNames: List<String>) {
        this.classNames = classNames
        notifyDataSetChanged()
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        private val binding = ViewSpringfesBannerClassItemBinding.bind(view)

        /**
         * Saved at bind so the click listener set once in init reports the current row.
         */
        private var position = 0

        init {
            binding.root.setOnClickListener {
                onClickClass.invoke(position)
            }
        }

        fun bind(name: String, position: Int, isSelected: Boolean) {
            this.position = position

            // Set on every bind so a recycled row does not keep an earlier selected state.
            itemView.isSelected = isSelected

            binding.name.text = name
        }
    }
}
