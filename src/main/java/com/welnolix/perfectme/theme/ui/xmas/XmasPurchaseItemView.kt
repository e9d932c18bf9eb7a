/*
 * Shows one subscription option as a tappable row. bind sets the name from the SKU's period. For a
 * yearly SKU it also fills a per-month price line from the group and shows it; for any other SKU
 * that line is hidden. Taps on the root run whatever onClick holds when the tap happens, so a
 * handler can be assigned after construction.
 */
package com.welnolix.perfectme.theme.ui.xmas

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.welnolix.perfectme.R
import com.welnolix.perfectme.databinding.ViewXmasBillingItemBinding
import com.welnolix.perfectme.sku.bean.SkuItem
import com.welnolix.perfectme.sku.bean.VipSkuGroup
import com.welnolix.perfectme.sku.bean.isForever
import com.welnolix.perfectme.sku.bean.isMonth
import com.welnolix.perfectme.sku.bean.isYear

class XmasPurchaseItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding = ViewXmasBillingItemBinding.inflate(
        LayoutInflater.from(
            context
        ), this, true)

    /**
     * Defaults to a no-op, so a tap before a handler is assigned does nothing.
     */
    var onClick: () -> Unit = { }

    init { binding.root.setOnClickListener { this.onClick() } }

    /**
     * If the SKU is none of month, year or forever, name keeps the text it already had, which
     * matters when this view is rebound.
     */
    fun bind(skuItem : SkuItem , skuGroup : VipSkuGroup) {
        if(skuItem.isMonth()) {
            binding.name.text = context.getString(R.string.monthly)
        }
        else if(skuItem.isYear()) {
            binding.name.text = context.getString(R.string.yearly)
            binding.pricePm.text = context.getString(
                R.string.halloween_price_per_mo,
                skuGroup.monthlyPriceByYear
            )
        }
        else if(skuItem.isForever()) {
            binding.name.text = context.getString(R.string.life_time)
        }

        // This is checked apart from the branches above so that a non-yearly bind hides the
        // per-month line even after a yearly bind. The pricePm text itself is left as it was.
        binding.pmGroup.visibility = if(skuItem.isYear()) View.VISIBLE else View.GONE

        binding.price.text = skuItem.price
    }

}
