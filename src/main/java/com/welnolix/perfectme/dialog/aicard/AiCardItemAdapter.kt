/*
 * Lists purchasable SKUs in two row styles, and the view type is the layout id chosen from
 * isAiCard. AI-card SKUs inflate the card layout and are bound by VH2, while every other SKU uses
 * the pro layout and VH1. Each holder marks its root selected when its position equals selectIndex
 * and remembers its last bound SkuItem, so a click reports that item to onClick. Assigning items
 * resets the selection to the first entry.
 */
package com.welnolix.perfectme.dialog.aicard

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.R
import com.welnolix.perfectme.ai.card.AiProCardManager
import com.welnolix.perfectme.databinding.ItemAiCardsCardBinding
import com.welnolix.perfectme.databinding.ItemAiCardsProBinding
import com.welnolix.perfectme.ktutil.adapterObservable
import com.welnolix.perfectme.sku.SkuManager
import com.welnolix.perfectme.sku.bean.SkuItem
import com.welnolix.perfectme.sku.bean.isAiCard
import com.welnolix.perfectme.sku.bean.isForever
import com.welnolix.perfectme.sku.bean.isMonth
import com.welnolix.perfectme.sku.bean.isYear

class AiCardItemAdapter(private val context: Context, private val onClick: (SkuItem) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var items: List<SkuItem> = listOf()
        set(value) {
            field = value
            // A selection from the previous list is not carried over, so index 0 is highlighted
            // after each new list.
            selectIndex = 0
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int {
        return items.count()
    }

    /**
     * Returning the layout resource id as the view type lets onCreateViewHolder inflate viewType
     * directly.
     */
    override fun getItemViewType(position: Int): Int {
        return if (items[position].isAiCard()) {
            R.layout.item_ai_cards_card
        } else {
            R.layout.item_ai_cards_pro
        }
    }

    /**
     * Index of the highlighted row, which each holder compares with its own position during bind.
     */
    var selectIndex by adapterObservable(0)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder) {
            is VH1 -> holder.bind(position, items[position])
            is VH2 -> holder.bind(position, items[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(viewType, parent, false)
        // The card layout pairs with VH2 and every other layout with VH1, because each holder's
        // binding class must match the layout inflated for it.
        return if (viewType == R.layout.item_ai_cards_card) {
            VH2(view)
        } else {
            VH1(view)
        }
    }

    inner class VH1(view: View) : RecyclerView.ViewHolder(view) {
        private val binding = ItemAiCardsProBinding.bind(view)

        /**
         * Last bound SKU, which the click listener reads so that a recycled holder reports its
         * current entry.
         */
        private var item: SkuItem? = null

        init {
            binding.root.setOnClickListener {
                onClick.invoke(item!!)
            }
        }

        @SuppressLint("SetTextI18n", "StringFormatInvalid")
        fun bind(position: Int, item: SkuItem) {
            this.item = item
            binding.apply {

                // Only the row whose position equals selectIndex shows the selected state.
                root.isSelected = position == selectIndex

                loadingTitleView.text = item.price
                // The icon, label and per-month subtitle appear only for yearly plans and are
                // hidden for every other plan.
                iconView.isVisible = item.isYear()
                labelView.isVisible = item.isYear()
                loadingSubtitleView.isVisible = item.isYear()

                // Month is checked first, then year, then forever, and a SKU that matches none of
                // them keeps the title text from the row's previous binding.
                when {
                    item.isMonth() -> {
                        titleTextView.text = context.getString(R.string.vip_month)
                    }
                    item.isYear() -> {
                        titleTextView.text = context.getString(R.string.vip_year)
                        // An empty monthly price returns from bind, so loadingSubtitleView gets no new
                        // text.
                        val monthlyPriceByYear =
                            SkuManager.getCurrentVipGroup().monthlyPriceByYear.takeIf { it.isNotEmpty() }
                                ?: return
                        // Fills vip_monthly_price with the current VIP group's monthly price for
                        // the yearly plan.
                        loadingSubtitleView.text =
                            context.getString(R.string.vip_monthly_price, monthlyPriceByYear)
                    }
                    item.isForever() -> {
                        titleTextView.text = context.getString(R.string.vip_forever)
                    }
                }

            }
        }
    }

    /**
     * Binds an AI-card SKU row showing its price and card count.
     */
    inner class VH2(view: View) : RecyclerView.ViewHolder(view) {
        private val binding = ItemAiCardsCardBinding.bind(view)

        private var item: SkuItem? = null

        init {
            binding.root.setOnClickListener {
                onClick.invoke(item!!)
            }
        }

        @SuppressLint("SetTextI18n", "StringFormatInvalid")
        fun bind(position: Int, item: SkuItem) {
            this.item = item
            binding.apply {

                root.isSelected = position == selectIndex
                loadingTextView.text = item.price
                // AiProCardManager maps the SKU to a card count, so a count of 10 shows as "x10".
                val count = AiProCardManager.skuToCardCount(item)
                textView.text = "x$count"

            }
        }
    }

}
