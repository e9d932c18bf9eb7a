/*
 * A row for one billing option. bind picks a name for the sku kind (month, year or lifetime),
 * writes the sku's price and, for yearly, fills a per-month price text. It then hides the
 * per-month group for every kind. Taps go to the replaceable onClick callback.
 */
package com.welnolix.perfectme.theme.ui.valentine

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.welnolix.perfectme.R
import com.welnolix.perfectme.databinding.ViewValentineBillingItemBinding
import com.welnolix.perfectme.sku.bean.SkuItem
import com.welnolix.perfectme.sku.bean.VipSkuGroup
import com.welnolix.perfectme.sku.bean.isForever
import com.welnolix.perfectme.sku.bean.isMonth
import com.welnolix.perfectme.sku.bean.isYear

class ValentinePurchaseItemView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private val binding = ViewValentineBillingItemBinding
        .inflate(LayoutInflater.from(context), this, true)

    /**
     * The default is an empty lambda, so taps before assignment do nothing.
     */
    var onClick: () -> Unit = {}

    init {
        binding.root.setOnClickListener {
            onClick()
        }
    }

    fun bind(skuItem: SkuItem, skuGroup: VipSkuGroup) {
        // The first matching check wins. A sku that matches none of the three leaves name and
        // pricePm with whatever text they already had.
        when {
            skuItem.isMonth() -> {
                binding.name.text = context.getString(R.string.monthly)
            }

            skuItem.isYear() -> {
                binding.name.text = context.getString(R.string.yearly)
                binding.pricePm.text =
                    context.getString(
                        R.string.halloween_price_per_mo,
                        skuGroup.monthlyPriceByYear,
                    )
            }

            skuItem.isForever() -> {
                binding.name.text = context.getString(R.string.life_time)
            }
        }

        // This runs after the branch, so the per-month group is gone for yearly skus as well.
        binding.pmGroup.visibility = View.GONE
        binding.price.text = skuItem.price
    }

    /**
     * Returns the price TextView so callers can change it beyond what bind sets.
     */
    fun getPriceView(): TextView = binding.price
}
