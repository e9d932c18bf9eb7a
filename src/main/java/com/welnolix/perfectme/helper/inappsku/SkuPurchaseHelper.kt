/*
 * Finds a purchase for a SkuItem. It first waits for BillingManager's restored-purchase callback
 * and looks the item's sku up in that map. Only when that finds nothing does it start a purchase
 * flow for the item. Both listener-based BillingManager calls are wrapped in suspendCoroutine, so
 * callers suspend until the matching callback resumes them.
 */
package com.welnolix.perfectme.helper.inappsku

import android.app.Activity
import app.billing.BillingManager
import app.billing.PurchaseWrapper
import com.welnolix.perfectme.sku.bean.SkuItem
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object SkuPurchaseHelper {

    /**
     * Returns the restored purchase when one exists. Otherwise it returns the purchase flow's
     * result, which is null unless onPurchased fires.
     */
    suspend fun findPurchase(activity: Activity, item: SkuItem): PurchaseWrapper? {
        val querySkuPurchase = querySkuPurchase(item)
        if (querySkuPurchase != null) {
            return querySkuPurchase
        }
        return queryPurchase(activity, item)
    }

    private suspend fun queryPurchase(activity: Activity, item: SkuItem): PurchaseWrapper? {
        return suspendCoroutine {
            BillingManager.purchaseSku(activity, item, object : BillingManager.PurchaseListener {
                override fun onPurchased(currSuccessPurchase: PurchaseWrapper) {
                    it.resume(currSuccessPurchase)
                }

                override fun onFailure() {
                }

                // Resumes with null whatever the flag holds, so a completed purchase reaches the
                // caller only through onPurchased.
                override fun onResult(result: Boolean) {
                    it.resume(null)
                }
            })
        }
    }

    suspend fun querySkuPurchase(item: SkuItem): PurchaseWrapper? {
        return suspendCoroutine {
            BillingManager.registerQueryCallback(object : BillingManager.QueryCallback {
                override fun onRestored(map: MutableMap<String, PurchaseWrapper>?) {
                    // A null map counts as no purchase, and so does a map that lacks item.sku.
                    if (map == null) {
                        it.resume(null)
                        return
                    }
                    val purchase = map[item.sku]
                    if (purchase == null) {
                        it.resume(null)
                        return
                    }
                    it.resume(purchase)
                }

                override fun onRefreshed() {
                    it.resume(null)
                }
            })
        }
    }

}
