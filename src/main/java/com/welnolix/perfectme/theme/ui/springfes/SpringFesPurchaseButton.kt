/*
 * Builds a purchase button for the current VIP SKU group: it inflates its layout into itself,
 * fills the discount and monthly-price texts once during construction, and passes clicks to a
 * callback set by the caller. The group is fetched lazily, so the first read in bindPrices loads
 * it.
 */
package com.welnolix.perfectme.theme.ui.springfes

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.TextViewCompat
import com.welnolix.perfectme.R
import com.welnolix.perfectme.databinding.ViewThemeSpringFesPurchaseBtnBinding
import com.welnolix.perfectme.sku.SkuManager
import com.welnolix.perfectme.sku.bean.VipSkuGroup

class SpringFesPurchaseButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * This is read first in bindPrices during init, so the group is loaded once per view, and
     * later changes to the current group don't reach this button.
     */
    private val skuGroup: VipSkuGroup by lazy(SkuGroupSupplier)

    /**
     * This must come before the init block, because Kotlin runs property initializers and init
     * blocks in the order they are declared, and init uses the binding.
     */
    private val binding = ViewThemeSpringFesPurchaseBtnBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        binding.root.setOnClickListener { invokePurchase() }
        bindPrices()
    }

    private fun bindPrices() {
        // A literal percent sign is added to the rate, so 30 is passed as "30%".
        val off = skuGroup.yearDiscountRate
        binding.offText.text = context.getString(R.string.thanksgiving_sale_price_simple_off, "$off%")
        TextViewCompat.setAutoSizeTextTypeUniformWithPresetSizes(binding.offText, context.resources.getIntArray(R.array.auto_size_max_10), TypedValue.COMPLEX_UNIT_SP)
        binding.pricePerMonth.text = context.getString(R.string.halloween_price_per_month, skuGroup.monthlyPriceByYear)
    }

    /**
     * This is null until the host sets it, so until then clicks do nothing.
     */
    var toOpenPurchase : (() -> Unit)? = null

    private fun invokePurchase() {
        toOpenPurchase?.invoke()
    }

    private object SkuGroupSupplier : () -> VipSkuGroup {
        override fun invoke(): VipSkuGroup {
            return SkuManager.getCurrentVipGroup()
        }

    }
}
