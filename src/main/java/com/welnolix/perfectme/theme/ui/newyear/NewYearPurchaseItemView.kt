/*
 * A clickable row that presents one subscription option. setData labels the item monthly, yearly
 * or lifetime according to its kind and shows its price. For the yearly item it also shows a
 * per-month price taken from the group. The owner assigns onClick and calls setData for each item.
 */
package com.welnolix.perfectme.theme.ui.newyear

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.welnolix.perfectme.R
import com.welnolix.perfectme.databinding.ViewXmasBillingItemBinding
import com.welnolix.perfectme.sku.bean.SkuItem
import com.welnolix.perfectme.sku.bean.VipSkuGroup
import com.welnolix.perfectme.sku.bean.isForever
import com.welnolix.perfectme.sku.bean.isMonth
import com.welnolix.perfectme.sku.bean.isYear

class NewYearPurchaseItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Inflated with attach set to true, so the layout's views become children of this
     * ConstraintLayout itself.
     */
    private val binding = ViewXmasBillingItemBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Defaults to a no-op, so a click before the owner assigns a handler does nothing.
     */
    var onClick: () -> Unit = {}

    init {
        binding.root.setOnClickListener { onClick() }
    }

    /**
     * An item that matches none of the three kinds keeps its old name and per-month text, while
     * pmGroup is still hidden because isYear is false.
     */
    fun setData(skuItem: SkuItem, skuGroup: VipSkuGroup) {
        when {
            skuItem.isMonth() -> {
                binding.name.text = context.getString(R.string.monthly)
            }
            skuItem.isYear() -> {
                binding.name.text = context.getString(R.string.yearly)
                binding.pricePm.text = context.getString(R.string.halloween_price_per_mo, skuGroup.monthlyPriceByYear)
            }
            skuItem.isForever() -> {
                binding.name.text = context.getString(R.string.life_time)
            }
        }
        // Driven by the same isYear test as the branch that fills pricePm, so the per-month group
        // appears only when that text was set.
        binding.pmGroup.isVisible = skuItem.isYear()
        binding.price.text = skuItem.price
    }
}
