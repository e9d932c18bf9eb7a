/*
 * Fills the section grid with theme tiles. Each holder loads its thumbnail with Glide, sends the
 * tile's to value to onClickTry when the container is tapped, and reports its position to
 * onClickReplay when the replay icon is tapped. Through ViewSupplier, each holder hands the video
 * player the container that the tile's video plays in. setItems skips the refresh when the new
 * list equals the current one.
 */
package com.welnolix.perfectme.theme.ui.springfes

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.R
import com.welnolix.perfectme.bean.ClickParam
import com.welnolix.perfectme.bean.theme.ThemeItem
import com.welnolix.perfectme.databinding.ViewThemeSpringFesItemBinding
import com.welnolix.perfectme.util.ScreenUtil
import app.util6.RecyclerViewUtils
import com.bumptech.glide.Glide
import app.preload.ViewSupplier

class ListItemAdapter(
    private val context: Context,
    private val onClickTry: (ClickParam) -> Unit,
    private val onClickReplay: (position: Int) -> Unit
) : RecyclerView.Adapter<ListItemAdapter.ListItemHolder>() {

    private var items = emptyList<ThemeItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListItemHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.view_theme_spring_fes_item,
            parent,
            false
        )
        return ListItemHolder(view)
    }

    override fun onBindViewHolder(holder: ListItemHolder, position: Int) {
        holder.bind(position, items[position])
    }

    override fun getItemCount() = items.size

    fun setItems(items: List<ThemeItem>) {
        // Kotlin list == compares contents, so a rebind with an equal list, as from the outer
        // adapter's full refresh, neither rebinds the tiles nor disturbs their views.
        if (this.items == items) {
            return
        }
        this.items = items
        notifyDataSetChanged()
    }

    inner class ListItemHolder(view: View) : RecyclerView.ViewHolder(view), ViewSupplier {
        private val binding = ViewThemeSpringFesItemBinding.bind(view)

        private var item: ThemeItem? = null

        /**
         * Saved at bind so the replay listener set in init reports the current tile index.
         */
        private var position = 0

        init {
            RecyclerViewUtils.setRoundedOutline(binding.container, ScreenUtil.dpToPx(10))

            binding.ivReplay.setOnClickListener {
                onClickReplay.invoke(position)
            }
            binding.container.setOnClickListener {
                // Does nothing before the first bind or when the tile has no to value.
                item?.to?.let(onClickTry)
            }
        }

        fun bind(position: Int, item: ThemeItem) {
            this.position = position
            this.item = item
            // The thumbnail path is resolved from the tile and its thumb through SpringFesResUtil.
            Glide.with(context).load(SpringFesResUtil.getResPath(item, item.thumb))
                .into(binding.img)
        }

        /**
         * The player receives this container through getPageView for the tile at this position.
         */
        override fun get(): ViewGroup {
            return binding.holder
        }
    }
}
