/*
 * A purchase button that fills its discount and per-month price text from the current VIP sku
 * group during construction and forwards taps to toOpenPurchase. The prices are read once and are
 * not refreshed afterward.
 */
package com.welnolix.perfectme.theme.ui.valentine

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout

import com.welnolix.perfectme.R
import com.welnolix.perfectme.databinding.ViewThemeValentinePurchaseBtnBinding
import com.welnolix.perfectme.sku.SkuManager
import com.welnolix.perfectme.sku.bean.VipSkuGroup

// 情人节主题内购按钮
class ValentinePurchaseButton(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0, defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {
    /**
     * This two-argument form is what XML inflation calls.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0, 0)

    /**
     * While this is null, taps do nothing.
     */
    var toOpenPurchase: (() -> Unit)? = null

    private val binding = ViewThemeValentinePurchaseBtnBinding
        .inflate(LayoutInflater.from(context), this, true)

    /**
     * updatePrices reads this during init, so SkuManager is queried when the view is constructed.
     */
    private val skuGroup: VipSkuGroup by lazy { SkuManager.getCurrentVipGroup() }

    init {
        binding.root.setOnClickListener {
            openPurchase()
        }

        updatePrices()
    }

    private fun updatePrices() {
        val rate = skuGroup.yearDiscountRate
        // The rate gets a percent sign before formatting; for example, 40 becomes "40%".
        binding.offText.text =
            context.getString(R.string.thanksgiving_sale_price_simple_off, "$rate%")

        binding.pricePerMonthText.text =
            context.getString(R.string.halloween_price_per_month, skuGroup.monthlyPriceByYear)
    }

    private fun openPurchase() {
        toOpenPurchase?.invoke()
    }
}
