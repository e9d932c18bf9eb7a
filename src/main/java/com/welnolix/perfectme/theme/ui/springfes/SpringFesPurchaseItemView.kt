/*
 * Shows one SKU row in a purchase list. bind sets the label from the item's billing period and
 * sets the price text, and it shows the per-month line only for yearly items. Row clicks go to
 * onClick, which does nothing by default. Because a view can be bound more than once, bind resets
 * the per-month line's visibility each time.
 */
package com.welnolix.perfectme.theme.ui.springfes

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.welnolix.perfectme.R
import com.welnolix.perfectme.databinding.ViewSpringfesBillingItemBinding
import com.welnolix.perfectme.sku.bean.SkuItem
import com.welnolix.perfectme.sku.bean.VipSkuGroup
import com.welnolix.perfectme.sku.bean.isForever
import com.welnolix.perfectme.sku.bean.isMonth
import com.welnolix.perfectme.sku.bean.isYear

class SpringFesPurchaseItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding = ViewSpringfesBillingItemBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        // The lambda reads onClick when the click happens, so a handler assigned after
        // construction is still used.
        binding.root.setOnClickListener { onClick() }
    }

    /**
     * A shared no-op default keeps onClick non-null, so clicks before a handler is assigned are
     * ignored.
     */
    private companion object NoOpClickAction : () -> Unit {
        override fun invoke() {
        }
    }

    var onClick: () -> Unit = NoOpClickAction

    fun bind(skuItem: SkuItem, skuGroup: VipSkuGroup) {
        // The first matching check wins. An item that matches none of them keeps the name text the
        // view already had, for example from an earlier bind.
        when {
            skuItem.isMonth() -> {
                binding.name.text = context.getString(R.string.monthly)
            }
            skuItem.isYear() -> {
                binding.name.text = context.getString(R.string.yearly)
                // 按月计算价格  年会员
                binding.pricePm.text = context.getString(R.string.price_of_year_per_month_valentine, skuGroup.monthlyPriceByYear)
            }
            skuItem.isForever() -> {
                binding.name.text = context.getString(R.string.life_time)
            }
        }
        // This is hidden for items that aren't yearly, so per-month text left from an earlier
        // yearly bind doesn't show.
        binding.pmGroup.isVisible = skuItem.isYear()
        binding.price.text = skuItem.price
    }
}
