/*
 * Shows a purchase entry that switches to a price display once it is tapped. The tapped state is
 * read from shared preferences when the view is built and saved on tap, so later instances start
 * in that state. A tap updates the view, calls toOpenPurchase, stores the flag and logs an
 * analytics event.
 */
package com.welnolix.perfectme.theme.ui.newyear

import analytics.events.EventLogger
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.edit
import com.welnolix.perfectme.R
import com.welnolix.perfectme.databinding.ViewThemeNewyearPurchaseBtnBinding
import com.welnolix.perfectme.sku.SkuManager
import com.welnolix.perfectme.sku.bean.VipSkuGroup
import app.util6.PreferenceStore

class NewYearPurchaseButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    private val binding = ViewThemeNewyearPurchaseBtnBinding
        .inflate(
            LayoutInflater.from(context),
            this,
            true
        )

    /**
     * Because this is lazy, SkuManager is asked for the group only when refreshView first needs
     * the price.
     */
    private val skuGroup: VipSkuGroup by lazy {
        SkuManager.getCurrentVipGroup()
    }

    private var purchaseClosed: Boolean = PreferenceStore
        .getPrefs()
        .getBoolean("newyear_2024_purchase_btn_close", false)

    var toOpenPurchase: (() -> Unit)? = null

    init {
        binding.root.setOnClickListener {
            purchaseClosed = true

            refreshView()

            toOpenPurchase?.invoke()

            PreferenceStore.getPrefs().edit {
                putBoolean("newyear_2024_purchase_btn_close", true)
            }

            EventLogger.logEventPair("save_page", "theme_newyear_gift")
        }

        // The stored state is applied as soon as the view is created.
        refreshView()
    }

    private fun refreshView() {
        // While the flag is false nothing is changed, so the inflated layout keeps its own look.
        if (purchaseClosed) {
            binding.background.setImageResource(R.drawable.active_newyear_bth_vip_open)

            // The formatted monthly price is placed inside the outer format string's placeholder.
            binding.text.text =
                context.getString(
                    R.string.thanksgiving_sale_price_ori,
                    context.getString(
                        R.string.halloween_price_per_mo,
                        skuGroup.monthlyPriceByYear
                    )
                )
        }
    }
}
