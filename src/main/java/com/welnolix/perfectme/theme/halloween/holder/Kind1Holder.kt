/*
 * Shows a group of theme items as a looping pager of large images, with a horizontal strip of
 * thumbnails that tracks it and a purchase area with prices. The pager adapter reports
 * Int.MAX_VALUE pages and maps each page to an item by modulo, so the pager can be placed
 * mid-range and move either way. Each page selection highlights the matching thumbnail and
 * restarts a two-second timer that advances one page, so auto-advance runs as a chain. Tapping a
 * thumbnail moves the pager the shorter way around the loop, and the strip follows through the
 * same page callback. bind must supply a non-empty group before any modulo arithmetic runs, and
 * onResume/onPause start and stop the timer.
 */
package com.welnolix.perfectme.theme.halloween.holder

import android.content.Context
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.welnolix.perfectme.R
import com.welnolix.perfectme.adapter.itemdecoration.SpreadHorizontalDecoration
import com.welnolix.perfectme.bean.theme.ThemeItem
import com.welnolix.perfectme.bean.theme.halloween.Kind1Group
import com.welnolix.perfectme.databinding.ItemHalloweenKind1Binding
import com.welnolix.perfectme.databinding.ItemHalloweenKind1PageBinding
import com.welnolix.perfectme.databinding.ItemHalloweenKind1SubBinding
import com.welnolix.perfectme.util.ScreenUtil.dp
import com.welnolix.perfectme.sku.SkuManager
import com.welnolix.perfectme.theme.bindTitle
import com.welnolix.perfectme.theme.bindTitleNum
import com.welnolix.perfectme.theme.halloween.HalloweenVM
import com.welnolix.perfectme.theme.toImageUrl
import com.welnolix.perfectme.util.ScreenUtil
import com.welnolix.video.view.CenterLinearLayoutManager
import com.bumptech.glide.Glide
import com.welnolix.perfectme.data.ProManager
import kotlin.math.abs

class Kind1Holder(view: View, private val viewModel: HalloweenVM) : HalloweenHolder(view) {

    private val context = view.context
    private val binding = ItemHalloweenKind1Binding.bind(view)
    /**
     * A thumbnail tap does not set the selection directly; it moves the pager, and onPageSelected
     * then updates the strip.
     */
    private val subAdapter = Kind1SubAdapter(context) {
        scrollToNearestItem(it)
    }
    /**
     * The index passed here is already reduced modulo the item count, so it indexes themeItems as
     * long as both lists come from the same bind.
     */
    private val vpAdapter = Kind1VpAdapter(context) {
        viewModel.onItemClick(themeItems[it].to)
    }

    // 当前选中展示的ThemeItems
    private var themeItems = listOf<ThemeItem>()

    init {
        binding.recycler.let {
            it.adapter = subAdapter
            it.layoutManager = CenterLinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            it.addItemDecoration(
                SpreadHorizontalDecoration(dp(20), dp(7), dp(60), ScreenUtil.screenWidth() - dp(20) * 2)
            )
            // With no item animator, the two notifyItemChanged calls made by a selection change
            // redraw without the default change fade.
            it.itemAnimator = null
        }
        binding.viewPager.let {
            it.adapter = vpAdapter
            it.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // Guards the modulo below, which would throw ArithmeticException on zero items
                    // if a page is selected before bind.
                    if (themeItems.isEmpty()) return
                    // Example: with 4 items, page 1073741821 maps to thumbnail 1.
                    subAdapter.selectedIndex = position % themeItems.size
                    binding.recycler.smoothScrollToPosition(position % themeItems.size)
                    // Manual swipes also land here, so a swipe pushes the next automatic advance
                    // back by the full two seconds.
                    startAutoScroll()
                }
            })
        }
        binding.purchaseButton.setOnClickListener {
            viewModel.startLoading()
        }

        bindPrices()
    }

    /**
     * Runs once from init, so the texts reflect the VIP group current when the holder is created.
     * The off figure is the monthly saving of the yearly plan: monthly 10,000,000 micros and
     * yearly 60,000,000 give (10,000,000 - 5,000,000) / 10,000,000 = 0.5, shown as 50%.
     */
    private fun bindPrices() {
        val vipGroup = SkuManager.getCurrentVipGroup()
        binding.pricePerMonth.text =
            context.getString(R.string.halloween_price_per_month, vipGroup.monthlyPriceByYear)

        // A zero monthly price would divide by zero, so the off text is then left unchanged.
        if (vipGroup.monthSku.priceAmountMicros != 0L) {
            val off =
                (vipGroup.monthSku.priceAmountMicros - vipGroup.yearSku.priceAmountMicros / 12f) / vipGroup.monthSku.priceAmountMicros * 1f
            // toInt truncates, so 0.499 shows as 49%.
            binding.offText.text = context.getString(R.string.halloween_price_off, "${(off * 100).toInt()}%")
        }

    }

    /**
     * Compares the forward and backward distance around the loop and takes the shorter; on a tie
     * the direct distance wins. Example: 5 items, current item 4, target 1 gives distance -3 and
     * other distance 2, so the pager moves two pages forward. Needs a non-empty themeItems.
     */
    private fun scrollToNearestItem(index: Int) {
        val currentPosition = binding.viewPager.currentItem
        val itemIndex = currentPosition % themeItems.size

        val distance = index - itemIndex
        val otherDistance = when {
            distance < 0 -> distance + themeItems.size
            else -> distance - themeItems.size
        }

        var realDistance = distance
        if (abs(distance) > abs(otherDistance)) {
            realDistance = otherDistance
        }

        setPage(currentPosition + realDistance)
    }

    /**
     * Holds at most one pending advance; startAutoScroll cancels the previous timer before
     * replacing it.
     */
    private var autoScrollTimer: CountDownTimer? = null

    private fun startAutoScroll() {
        // The target is computed from the page captured here, not from the page current when the
        // timer finishes.
        val startPage = binding.viewPager.currentItem
        autoScrollTimer?.cancel()
        // Ticks are ignored, so this acts as a single two-second delay ending in onFinish.
        autoScrollTimer = object : CountDownTimer(2000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                // Cleared before the page change, which starts a new timer through onPageSelected.
                autoScrollTimer = null
                setPage(startPage + 1)
            }
        }.start()
    }

    // 位置无效时跳回中间位置
    private fun setPage(page: Int) {
        // Only non-positive pages count as invalid; the jump is immediate and lands on
        // Int.MAX_VALUE / 2, whose item is that value modulo the item count.
        if (page <= 0) {
            binding.viewPager.setCurrentItem(Int.MAX_VALUE / 2, false)

        } else {
            binding.viewPager.setCurrentItem(page)
        }
    }

    /**
     * Auto-advance restarts from the current page on resume and is cancelled on pause, so no page
     * changes are scheduled while paused.
     */
    override fun onResume() {
        super.onResume()
        startAutoScroll()
    }

    override fun onPause() {
        super.onPause()
        autoScrollTimer?.cancel()
        autoScrollTimer = null
    }

    class SubHolder(view: View, private val onClick: (Int) -> Unit) : RecyclerView.ViewHolder(view) {

        private val binding = ItemHalloweenKind1SubBinding.bind(view)
        /**
         * The adapter position from the last bind, reported back on click.
         */
        private var position = 0

        init {
            binding.root.setOnClickListener { onClick(position) }
        }

        fun bind(position: Int, isSelected: Boolean, themeItem: ThemeItem) {
            binding.root.isSelected = isSelected
            this.position = position
            binding.name.text = themeItem.name.localize()
            Glide.with(binding.image).load(themeItem.thumb.toImageUrl()).into(binding.image)
        }

    }

    class Kind1SubAdapter(
        private val context: Context,
        private val onClick: (Int) -> Unit
    ) : RecyclerView.Adapter<SubHolder>() {
        private var items = listOf<ThemeItem>()
        /**
         * The setter redraws both the old and the new row so only one looks selected; setting the
         * same value redraws that row twice.
         */
        var selectedIndex = 0
            set(value) {
                val temp = field
                field = value
                notifyItemChanged(temp)
                notifyItemChanged(field)
            }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubHolder {
            return SubHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.item_halloween_kind1_sub,
                    parent, false
                ),
                onClick
            )
        }

        override fun onBindViewHolder(holder: SubHolder, position: Int) {
            holder.bind(position, position == selectedIndex, items[position])
        }

        override fun getItemCount() = items.size

        /**
         * Replaces the list and redraws it so the new item count is known before any selection
         * change.
         */
        fun setItems(items: List<ThemeItem>) {
            this.items = items
            notifyDataSetChanged()
        }
    }

    class PageHolder(view: View, private val onClick: (Int) -> Unit) : RecyclerView.ViewHolder(view) {
        private val binding = ItemHalloweenKind1PageBinding.bind(view)
        /**
         * Holds the raw pager page, which can be far above the item count; the adapter callback
         * reduces it.
         */
        private var position = 0

        init {
            binding.root.setOnClickListener { onClick(position) }
        }

        fun bind(position: Int, image: String) {
            this.position = position
            Glide.with(itemView.context).load(image.toImageUrl()).into(binding.image)
        }
    }

    // 无限循环滚动的ViewPager2适配器
    class Kind1VpAdapter(
        private val context: Context,
        val onClick: (Int) -> Unit
    ) : RecyclerView.Adapter<PageHolder>() {
        private var items = listOf<ThemeItem>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageHolder {
            return PageHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.item_halloween_kind1_page,
                    parent, false
                )
            ) {
                // Reduces the raw page to an item index, e.g. page 10 with 4 items reports 2.
                onClick(it % items.size)
            }
        }

        override fun onBindViewHolder(holder: PageHolder, position: Int) {
            holder.bind(position, items[position % items.size].res)
        }

        /**
         * Zero pages when empty, so no bind runs the modulo with a zero divisor; otherwise the
         * huge count lets the pager loop practically without end.
         */
        override fun getItemCount(): Int {
            if (items.isEmpty()) return 0
            return Int.MAX_VALUE
        }

        fun getItems() = items

        fun setItems(items: List<ThemeItem>) {
            this.items = items
            notifyDataSetChanged()
        }
    }

    /**
     * A null or empty group returns early and keeps whatever was shown before. Both adapters get
     * the list before themeItems is updated, and themeItems must be set before the modulo below.
     */
    fun bind(kind1Group: Kind1Group?) {
        val group = kind1Group ?: return
        if (group.themeItems.isEmpty()) {
            return
        }
        subAdapter.setItems(group.themeItems)
        vpAdapter.setItems(group.themeItems)
        themeItems = group.themeItems

        // 将当前位置设置为最大位置中与size取模==0的第一个
        if (binding.viewPager.currentItem == 0) {
            binding.viewPager.setCurrentItem(Int.MAX_VALUE / 2 - Int.MAX_VALUE / 2 % themeItems.size, false)
        }

        // Hidden for pro users, checked at each bind.
        binding.purchaseGroup.isVisible = !ProManager.isPro()
        bindTitle(group, binding.title)
        bindTitleNum(group, binding.titleNum)
        // Moves the pager to the nearest page showing the first item; right after the alignment
        // above the distance is 0.
        scrollToNearestItem(0)
    }
}
