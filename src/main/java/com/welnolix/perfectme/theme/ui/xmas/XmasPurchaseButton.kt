/*
 * Shows a Christmas purchase button whose closed state is stored in shared preferences, so once it
 * is tapped it keeps its opened look across restarts. A tap marks it closed, redraws it, calls
 * toOpenPurchase, saves the flag and logs an event, in that order.
 */
package com.welnolix.perfectme.theme.ui.xmas

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.edit
import analytics.events.EventLogger
import com.welnolix.perfectme.R
import com.welnolix.perfectme.databinding.ViewThemeXmasPurchaseBtnBinding
import com.welnolix.perfectme.sku.SkuManager
import com.welnolix.perfectme.sku.bean.VipSkuGroup
import app.util6.PreferenceStore

class XmasPurchaseButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {
    private val binding = ViewThemeXmasPurchaseBtnBinding.inflate(LayoutInflater.from(context), this, true)
    private var closed: Boolean
    /**
     * Lazy, so the SKU group is fetched only when updateView first runs in the closed state.
     */
    private val skuGroup: VipSkuGroup by lazy {
        SkuManager.getCurrentVipGroup()
    }
    /**
     * Set by the owner after construction; a tap before that only changes the view and the stored
     * flag.
     */
    var toOpenPurchase: (() -> Unit)? = null

    init {
        closed = PreferenceStore.getPrefs()
            .getBoolean("xmas_2024_purchase_btn_close", false)

        binding.root.setOnClickListener {
            closeButton()
        }
        updateView()
    }

    private fun closeButton() {
        closed = true
        updateView()
        toOpenPurchase?.invoke()
        PreferenceStore.getPrefs().edit {
            putBoolean("xmas_2024_purchase_btn_close", true)
        }
        EventLogger.logEventPair("save_page", "theme_xmas_gift")
    }

    private fun updateView() {
        // Nothing changes while the button is not closed, so the layout's own look stays until the
        // first tap.
        if (closed) {
            binding.background.setImageResource(R.drawable.active_christmas_bth_vip_open)
            binding.text.text = context.getString(
                R.string.thanksgiving_sale_price_ori,
                context.getString(
                    R.string.halloween_price_per_mo,
                    skuGroup.monthlyPriceByYear
                )
            )
        }
    }
}
