package com.welnolix.perfectme.theme.ui.xmas

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.welnolix.perfectme.data.ProManager
import com.welnolix.perfectme.databinding.ViewXmasBillingBinding
import com.welnolix.perfectme.sku.SkuManager
import com.welnolix.perfectme.sku.bean.SkuItem

/**
 * The Christmas page's purchase panel (view_xmas_billing): the current VIP group's monthly, yearly
 * and lifetime items and the restore link, laid over the page and hidden until show().
 */
class XmasHelper(
    private val activity: Activity,
    private val onClickRestore: () -> Unit,
    private val onClickSubscribe: (SkuItem) -> Unit,
) {
    private var binding: ViewXmasBillingBinding? = null

    fun bind(root: ViewGroup) {
        // Root lends only the layout params (attach false); addView attaches it below.
        val b = ViewXmasBillingBinding.inflate(LayoutInflater.from(activity), root, false)
        b.root.visibility = View.GONE
        b.closeBtn.setOnClickListener { b.root.visibility = View.GONE }
        b.tvPurchase.setOnClickListener { onClickRestore.invoke() }
        // Full size both ways, so the panel covers the whole page.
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
        // Before bind() there is no binding, so refresh() and show() return at once.
        val b = binding ?: return
        val group = SkuManager.getCurrentVipGroup()
        for ((view, sku) in listOf(b.itemMonth to group.monthSku, b.itemYear to group.yearSku, b.itemForever to group.foreverSku)) {
            view.bind(sku, group)
            // Assigning onClick replaces the last handler, so refreshing again never stacks
            // purchase calls for one tap.
            view.onClick = { onClickSubscribe.invoke(sku) }
        }
        if (ProManager.isPro()) {
            b.root.visibility = View.GONE
        }
    }
}
