/*
 * Keeps the AI profile card counts and experience flags in preferences, refreshes them from
 * CloudApi with the stored user id, and verifies a finished purchase with the server. A fetch
 * writes to preferences only on a successful response. It then calls its callback, which reads the
 * stored values back, so a failed fetch leaves the earlier values in place. Without a stored user
 * id, each fetch only calls its callback. runPurchase shows a loading dialog on the main thread,
 * suspends until the server answers, and then saves the returned card state and consumes the
 * purchase.
 */
package com.welnolix.perfectme.ai.aiprofile

import android.app.Activity
import app.billing.BillingManager
import app.billing.PurchaseWrapper
import app.util6.PreferenceStore
import com.welnolix.perfectme.data.ProManager
import com.welnolix.perfectme.dialog.LoadingDialog
import com.welnolix.perfectme.helper.AiStateChecker
import com.welnolix.perfectme.helper.inappsku.SkuPurchaseHelper
import com.welnolix.perfectme.ktutil.postToMainThread
import com.welnolix.perfectme.sku.SkuManager
import com.prilaren.serviceapi.bean.response.ExperienceBean
import com.prilaren.serviceapi.bean.response.GPPurchaseFrontendInfo
import com.prilaren.serviceapi.bean.response.ProCardsStateBean
import com.prilaren.serviceapi.bean.response.ServerBean
import api.CloudApi
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ExperienceManager {

    /**
     * Starts both fetches without callbacks, so callers cannot tell when the stored values change.
     */
    @JvmStatic
    fun refreshStates() {
        fetchProCardsState()
        fetchExperienceState()
    }

    @JvmStatic
    fun loadProCardsState(): ProCardsStateBean {
        // Missing keys read as 0, the same values clearStates writes.
        return PreferenceStore.getPrefs().run {
            ProCardsStateBean(
                getInt("aiprofile_card_free", 0),
                getInt("aiprofile_card_vipfift", 0),
                getInt("aiprofile_card_extrabuy", 0)
            )
        }
    }

    @JvmStatic
    fun loadExperience(): ExperienceBean {
        return PreferenceStore.getPrefs().run {
            ExperienceBean(
                getBoolean("aiprofile_experiene_used", false),
                getBoolean("aiprofile_experiene_vip_free_used", false)
            )
        }
    }

    @Suppress("SameParameterValue")
    private fun fetchAllStates(mainCallback: (cardStateBean: ProCardsStateBean,experienceBean: ExperienceBean) -> Unit){
        // Counts finished fetches. Both fetch methods call their callback on every shown path, so
        // mainCallback runs once, when the second one finishes.
        var i = 0
        fun invokeWhenBothFinish() {
            i++
            if (i == 2) {
                // Reads preferences rather than the responses, so a fetch that failed contributes
                // its previously stored values.
                mainCallback(loadProCardsState(), loadExperience())
            }
        }
        fetchProCardsState { invokeWhenBothFinish() }
        fetchExperienceState { invokeWhenBothFinish() }
    }

    fun fetchStates(callback: (Boolean) -> Unit) {
        fetchAllStates { cardStateBean, experienceBean ->
            postToMainThread {
                // True when either experience flag is set and extraBuy is 0 or less. For example,
                // experienceUsed true with extraBuy 0 gives true, and extraBuy 1 gives false. The
                // free and vipGift counts are ignored.
                callback((experienceBean.experienceUsed || experienceBean.vipFreeUsed) && cardStateBean.extraBuy <= 0 )
            }
        }
    }

    fun fetchProCardsState(finished: (() -> Unit)? = null) {
        val token = AiStateChecker.getStoredUserId()
        if (token.isNotEmpty()) {
            // Passes the current pro status. On an unsuccessful response or null data nothing is
            // saved, but finished is still called.
            CloudApi.queryTimeBased(token,ProManager.isPro()) { o ->
                val response = o as ServerBean
                if (response.isSuc && response.data != null) saveProCardsState(response.data as ProCardsStateBean)
                finished?.invoke()
            }
        } else {
            finished?.invoke()
        }
    }

    fun fetchExperienceState(finished: (() -> Unit)? = null) {
        val token = AiStateChecker.getStoredUserId()
        if (token.isNotEmpty()) {
            CloudApi.queryExperienceQualification(token) { o ->
                val response = o as ServerBean
                if (response.isSuc && response.data != null) saveExperience(response.data as ExperienceBean)
                finished?.invoke()
            }
        } else {
            finished?.invoke()
        }
    }


    /**
     * Writes the same zero and false values the loaders use as defaults.
     */
    fun clearStates() {
        saveProCardsState(ProCardsStateBean(0,0,0))
        saveExperience(ExperienceBean(false, false))
    }


    fun saveProCardsState(proCardsState: ProCardsStateBean?) {
        // A null state returns without writing, so the stored counts stay as they were.
        if (proCardsState == null) return
        PreferenceStore.getEditor()
            .putInt("aiprofile_card_free", proCardsState.free)
            .putInt("aiprofile_card_vipfift", proCardsState.vipGift)
            .putInt("aiprofile_card_extrabuy", proCardsState.extraBuy)
            .apply()
    }

    fun saveExperience(data: ExperienceBean) {
        PreferenceStore.getEditor()
            .putBoolean("aiprofile_experiene_used", data.experienceUsed)
            .putBoolean("aiprofile_experiene_vip_free_used", data.vipFreeUsed)
            .apply()
    }

    suspend fun runPurchase(activity: Activity, purchase: PurchaseWrapper): Boolean {
        // The dialog is created and shown on the main thread, and dismissed there after the server
        // answer resumes the inner runPurchase.
        val loading = withContext(Dispatchers.Main) {
            LoadingDialog(activity).apply {
                show()
            }
        }
        val result = runPurchase(purchase)
        withContext(Dispatchers.Main) {
            loading.dismiss()
        }
        return result
    }

    /*** 用户完成购买后验证*/
    private suspend fun runPurchase(purchase: PurchaseWrapper): Boolean = suspendCoroutine { coroutine ->
        val purchaseInfo = GPPurchaseFrontendInfo(
            purchase.purchaseTime,
            purchase.purchase.purchaseToken,
            purchase.purchase.signature,
            purchase.firstSku
        )
        CloudApi.queryPurchaseTask(purchaseInfo,AiStateChecker.getStoredUserId()) { o ->
            val response = o as ServerBean
            // On success the card state is stored, AiProfileManager.markUsed is called and the
            // purchase is consumed before the coroutine resumes with true.
            if (response.isSuc && response.data != null) {
                saveProCardsState(response.data as ProCardsStateBean)
                AiProfileManager.markUsed()
                BillingManager.consumePurchase(purchase, null, true)
                coroutine.resume(true)
            } else {
                // On failure the purchase is consumed only when the server reports the card add as
                // repeated; otherwise it is left unconsumed and the result is false.
                if (response.isAddProCardRepeated) {
                    BillingManager.consumePurchase(purchase, null, true)
                }
                coroutine.resume(false)
            }
        }
    }

    suspend fun handlePurchase(activity: Activity): Boolean {
        // Returns false without showing a dialog when no purchase is found for the AI profile SKU.
        val purchase = SkuPurchaseHelper.findPurchase(activity, SkuManager.getAiProfileItem())
            ?: return false
        return runPurchase(activity, purchase)
    }
}
