package com.welnolix.perfectme.theme.ui.valentine

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.welnolix.perfectme.data.ProManager
import com.welnolix.perfectme.databinding.ViewValentineBillingBinding
import com.welnolix.perfectme.sku.SkuManager
import com.welnolix.perfectme.sku.bean.SkuItem

/**
 * The page's purchase panel (view_valentine_billing): the current VIP group's monthly, yearly and
 * lifetime items, the yearly price per month and the restore link, laid over the page and hidden
 * until show().
 */
class ValentinePresenter(
    private val activity: Activity,
    private val restoreCall: () -> Unit,
    private val purchaseCall: (SkuItem) -> Unit,
) {
    private var binding: ViewValentineBillingBinding? = null

    fun bindRoot(root: ViewGroup) {
        // Root lends only the layout params (attach false); addView attaches it below.
        val b = ViewValentineBillingBinding.inflate(LayoutInflater.from(activity), root, false)
        b.root.visibility = View.GONE
        b.closeBtn.setOnClickListener { b.root.visibility = View.GONE }
        b.tvPurchase.setOnClickListener { restoreCall.invoke() }
        // Full size both ways, so the panel lies over the whole page.
        root.addView(b.root, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        binding = b
    }

    /** Opens the panel with the current prices; a VIP has nothing to buy, so it stays closed. */
    fun show() {
        refresh()
        if (!ProManager.isPro()) {
            binding?.root?.visibility = View.VISIBLE
        }
    }

    /** Rebinds the prices and closes the panel once the user is VIP (after a purchase or restore). */
    fun refresh() {
        // Before bindRoot() there is no binding, so refresh() and show() do nothing.
        val b = binding ?: return
        val group = SkuManager.getCurrentVipGroup()
        for ((view, sku) in listOf(b.itemMonth to group.monthSku, b.itemYear to group.yearSku, b.itemForever to group.foreverSku)) {
            view.bind(sku, group)
            // Assigning onClick replaces the old handler, so refreshing again never stacks
            // purchase calls.
            view.onClick = { purchaseCall.invoke(sku) }
        }
        // Rebound with the items, since the per-month figure comes from the same current group.
        b.pricePerMonthFloat.setPriceText(group.monthlyPriceByYear)
        if (ProManager.isPro()) {
            b.root.visibility = View.GONE
        }
    }
}
