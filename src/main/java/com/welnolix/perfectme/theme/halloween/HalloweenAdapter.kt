/*
 * Drives a RecyclerView whose rows are a banner header, one row per group in config, and a loading
 * tail. getItemCount, getItemViewType and onBindViewHolder share the same position mapping:
 * position 0 is the header, the last position is the tail, and position n in between shows
 * groups[n - 1]. View types are layout resource ids, which onCreateViewHolder inflates and pairs
 * with a holder class. HalloweenHolder rows also get lifecycle calls on window attach and detach,
 * and a lighter onShow call from refreshHolders.
 */
package com.welnolix.perfectme.theme.halloween

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.R
import com.welnolix.perfectme.bean.theme.halloween.HalloweenConfig
import com.welnolix.perfectme.bean.theme.halloween.Kind1Group
import com.welnolix.perfectme.bean.theme.halloween.Kind2Group
import com.welnolix.perfectme.bean.theme.halloween.Kind3Group
import com.welnolix.perfectme.bean.theme.halloween.Kind4Group
import com.welnolix.perfectme.databinding.ViewHalloweenTopBinding
import com.welnolix.perfectme.theme.bannerRatio
import com.welnolix.perfectme.theme.bannerUrl
import com.welnolix.perfectme.theme.halloween.holder.HalloweenHolder
import com.welnolix.perfectme.theme.halloween.holder.Kind1Holder
import com.welnolix.perfectme.theme.halloween.holder.Kind2Holder
import com.welnolix.perfectme.theme.halloween.holder.Kind3Holder
import com.welnolix.perfectme.theme.halloween.holder.Kind4Holder
import com.welnolix.perfectme.theme.halloween.holder.TailHolder
import com.welnolix.perfectme.util.ScreenUtil
import app.util6.Assertions
import com.bumptech.glide.Glide

class HalloweenAdapter(
    private val context: Context,
    private val viewModel: HalloweenVM,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replacing the config redraws every row, since the group list and all positions may have
     * changed.
     */
    var config: HalloweenConfig? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    private var listener: Kind2ClickListener? = null

    /**
     * Read when the tail row binds, to show or hide its content.
     */
    private var loadingMore = false

    /**
     * Only the tail row is redrawn, and only when the flag really changes. With no config there
     * are no rows and so no tail, and nothing is notified.
     */
    fun setLoadingMore(value: Boolean) {
        if (loadingMore == value) {
            return
        }
        loadingMore = value
        if (itemCount == 0) {
            return
        }
        notifyItemChanged(itemCount - 1)
    }

    /**
     * The listener is handed to each Kind2Holder when it is created, so rows built before this
     * call were given the earlier value.
     */
    fun setListener(l: Kind2ClickListener?) {
        listener = l
    }

    /**
     * Sends payload 100 to every row; the payload overload of onBindViewHolder turns this into
     * onShow on HalloweenHolder rows instead of a full rebind.
     */
    fun refreshHolders() {
        notifyItemRangeChanged(0, itemCount, 100)
    }

    // Top banner + one item per group + tail
    override fun getItemCount(): Int {
        // For example, 3 groups give 5 rows: header at 0, groups at 1 to 3, tail at 4. A null
        // config or null group list gives no rows at all, not even the header.
        config?.groups?.let { return it.size + 2 }
        return 0
    }

    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return R.layout.view_halloween_top
        }
        // Checked before the group lookup, so the tail position never indexes past the end of the
        // group list.
        if (position == itemCount - 1) {
            return R.layout.item_halloween_tail
        }
        config?.groups?.let { groups ->
            val group = groups[position - 1]
            // A group of any other type fails the assertion and yields 0, which onCreateViewHolder
            // turns into a tail holder; such a row matches no branch in onBindViewHolder and stays
            // unbound.
            return when (group) {
                is Kind1Group -> R.layout.item_halloween_kind1
                is Kind2Group -> R.layout.item_halloween_kind2
                is Kind3Group -> R.layout.item_halloween_kind3
                is Kind4Group -> R.layout.item_halloween_kind4
                else -> 0.apply { Assertions.assertTrue(false) }
            }
        }
        return 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Header and tail are matched by position first, so the group lookup below only sees
        // positions 1 to itemCount - 2.
        if (position == 0 && holder is TopHolder) {
            holder.bindConfig(config)
            return
        }
        if (position == itemCount - 1) {
            (holder as TailHolder).setContentVisible(loadingMore)
            return
        }
        val group = config?.groups?.get(position - 1) ?: return
        when (holder) {
            is Kind1Holder -> holder.bind(group as Kind1Group)
            is Kind2Holder -> holder.bind(group as Kind2Group)
            is Kind3Holder -> holder.bindGroup(group as Kind3Group)
            is Kind4Holder -> holder.bindGroup(group as Kind4Group)
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Only the first payload is inspected; any other payload, or a row that is not a
        // HalloweenHolder, falls through to super, which performs the full bind above.
        val p = payloads.firstOrNull()
        if (holder is HalloweenHolder && p == 100) {
            holder.onShow()
            return
        }
        super.onBindViewHolder(holder, position, payloads)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Type 0 comes from an unrecognised group type or a missing config in getItemViewType.
        if (viewType == 0) {
            return TailHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_halloween_tail, parent, false))
        }
        val view = LayoutInflater.from(context).inflate(viewType, parent, false)
        return when (viewType) {
            R.layout.item_halloween_kind1 -> Kind1Holder(view, viewModel)
            R.layout.item_halloween_kind2 -> Kind2Holder(view, viewModel, listener)
            R.layout.item_halloween_kind3 -> Kind3Holder(view, viewModel)
            R.layout.item_halloween_kind4 -> Kind4Holder(view, viewModel)
            R.layout.item_halloween_tail -> TailHolder(view)
            R.layout.view_halloween_top -> TopHolder(view)
            else -> TailHolder(view)
        }
    }

    /**
     * Window attach and detach are forwarded to HalloweenHolder rows as onResume and onPause.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is HalloweenHolder) {
            holder.onResume()
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (holder is HalloweenHolder) {
            holder.onPause()
        }
    }

    inner class TopHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val binding = ViewHalloweenTopBinding.bind(view)

        init {
            // The back button on the header asks the view model to dismiss.
            binding.ivBack.setOnClickListener {
                viewModel.notifyDismiss()
            }
        }

        fun bindConfig(config: HalloweenConfig?) {
            if (config == null) return
            config.banner?.src?.let { src ->
                val url = bannerUrl(src)
                Glide.with(binding.root)
                    .load(url)
                    .into(binding.banner)
            }
            // The banner height is set from the screen width even when no image source is given;
            // for example, a 1080 px wide screen and a ratio of 2 give a height of 540.
            val ratio = bannerRatio(config)
            val layoutParams = binding.banner.layoutParams
            val bannerHeight = ScreenUtil.screenWidth() / ratio
            layoutParams.height = bannerHeight.toInt()
            binding.banner.layoutParams = layoutParams
        }
    }

}
