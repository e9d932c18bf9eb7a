package com.welnolix.perfectme.theme.ui.newyear

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.welnolix.perfectme.R
import com.welnolix.perfectme.data.ProManager
import com.welnolix.perfectme.sku.SkuManager
import com.welnolix.perfectme.sku.bean.SkuItem

/**
 * The New Year page's purchase panel (view_newyear_billing): the current VIP group's monthly, yearly
 * and lifetime items and a restore link, laid over the page and hidden until show().
 */
class NewYearPanel(
    private val activity: Activity,
    private val restore: () -> Unit,
    private val purchase: (SkuItem) -> Unit,
) {
    private var panel: View? = null

    fun bind(root: ViewGroup) {
        // Root is passed only for the layout params (attach false); addView below attaches it.
        val view = LayoutInflater.from(activity).inflate(R.layout.view_newyear_billing, root, false)
        view.visibility = View.GONE
        view.requireViewById<View>(R.id.close_btn).setOnClickListener { view.visibility = View.GONE }
        view.requireViewById<View>(R.id.tv_restore).setOnClickListener { restore.invoke() }
        // MATCH_PARENT both ways, so the panel covers the whole page.
        root.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        panel = view
    }

    /** Opens the panel with the current prices; a VIP has nothing to buy, so it stays closed. */
    fun show() {
        refresh()
        if (!ProManager.isPro()) {
            panel?.visibility = View.VISIBLE
        }
    }

    /** Rebinds the prices and closes the panel once the user is VIP (after a purchase or restore). */
    fun refresh() {
        // Before bind() there is no panel, so refresh() and show() do nothing.
        val view = panel ?: return
        val group = SkuManager.getCurrentVipGroup()
        for ((id, sku) in listOf(R.id.item_month to group.monthSku, R.id.item_year to group.yearSku, R.id.item_forever to group.foreverSku)) {
            val item = view.requireViewById<NewYearPurchaseItemView>(id)
            item.setData(sku, group)
            // Each item reports its own sku; assigning onClick replaces the earlier handler, so
            // refreshing again never doubles a purchase.
            item.onClick = { purchase.invoke(sku) }
        }
        if (ProManager.isPro()) {
            view.visibility = View.GONE
        }
    }
}
