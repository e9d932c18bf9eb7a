/*
 * Turns a list of ThemeItem into grid tiles. setItems swaps the list and notifies the grid, and
 * getView inflates a tile only when there is no convertView to reuse. The tile's ItemHolder is
 * then rebound to the new position. The holder's click listeners are set once, in init, and read
 * the holder's current item and position when clicked, so a reused tile always reports what it
 * shows now.
 */
package com.welnolix.perfectme.theme.ui.xmas

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import app.preload.ViewSupplier
import app.util6.RecyclerViewUtils
import com.bumptech.glide.Glide
import com.welnolix.perfectme.R
import com.welnolix.perfectme.bean.ClickParam
import com.welnolix.perfectme.bean.theme.ThemeItem
import com.welnolix.perfectme.databinding.ViewThemeXmasItemBinding
import com.welnolix.perfectme.theme.ui.springfes.SpringFesResUtil
import com.welnolix.perfectme.util.ScreenUtil

/**
 * Grid of a Christmas section's items (the section's MyGridView): each tile keeps its [ItemHolder]
 * as the view's tag, which hands the player its video container; tapping a tile opens its target,
 * its replay icon replays it.
 */
class XmasListAdapter(
    private val context: Context,
    private val onClickTry: (ClickParam) -> Unit,
    private val onClickReplay: (Int) -> Unit,
) : BaseAdapter() {

    private var items = emptyList<ThemeItem>()

    /**
     * Kotlin's list == compares element by element, so an equal list (same items, same order)
     * causes no notify and no rebind.
     */
    fun setItems(items: List<ThemeItem>) {
        if (this.items == items) return
        this.items = items
        notifyDataSetChanged()
    }

    override fun getCount() = items.size

    override fun getItem(position: Int) = items[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A reused convertView already carries its ItemHolder tag; only a newly inflated view gets
        // one. The cast below relies on every tile coming from this method.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.view_theme_xmas_item, parent, false)
            .also { it.tag = ItemHolder(it) }
        (view.tag as ItemHolder).bind(position, items[position])
        return view
    }

    inner class ItemHolder(view: View) : ViewSupplier {
        private val binding = ViewThemeXmasItemBinding.bind(view)
        private var item: ThemeItem? = null
        private var position = 0

        init {
            RecyclerViewUtils.setRoundedOutline(binding.holder, ScreenUtil.dpToPx(10))
            binding.replayIcon.setOnClickListener { onClickReplay.invoke(position) }
            // Tapping the tile or its try button does the same thing; an item whose to is null
            // ignores both taps.
            binding.root.setOnClickListener { item?.to?.let(onClickTry) }
            binding.tryButton.setOnClickListener { item?.to?.let(onClickTry) }
        }

        fun bind(position: Int, item: ThemeItem) {
            this.position = position
            this.item = item
            // The thumb comes from the downloaded file when it exists, else from its url on the
            // config host.
            Glide.with(context).load(SpringFesResUtil.getResPath(item, item.thumb)).into(binding.image)
        }

        override fun get(): ViewGroup = binding.holder
    }
}
