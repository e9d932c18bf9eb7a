/*
 * Keeps the AI card counts for three channels (free, VIP gift, extra purchase) in memory and in
 * preferences, and publishes their sum through a LiveData and a Flow built on it. init loads the
 * cached counts first, then asks the server for fresh ones if a user id is stored. Server results
 * go through applyResult, which overwrites all three counts, sets a purchased flag when
 * extra-bought cards exist, posts the new total and saves the counts. purchaseSku finds a store
 * purchase, reports it to the server to add cards with one retry, applies the returned counts and
 * consumes the purchase only after success.
 */
package com.welnolix.perfectme.ai.card

import android.app.Activity
import androidx.lifecycle.Observer
import app.billing.BillingManager
import app.util6.Assertions
import app.util6.Logger
import app.util6.PreferenceStore
import com.welnolix.perfectme.bean.ai.server.c.QResult
import com.welnolix.perfectme.data.ProManager
import com.welnolix.perfectme.dialog.LoadingDialog
import com.welnolix.perfectme.helper.AiStateChecker
import com.welnolix.perfectme.helper.inappsku.SkuPurchaseHelper
import com.welnolix.perfectme.ktutil.postToMainThread
import com.welnolix.perfectme.mvvm.data.NonNullLiveData
import com.welnolix.perfectme.sku.bean.SkuItem
import com.prilaren.serviceapi.bean.response.GPPurchaseFrontendInfo
import com.prilaren.serviceapi.bean.response.ProCardsStateBean
import com.prilaren.serviceapi.bean.response.ServerBean
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * ai 卡数量管理：三种渠道卡数的本地缓存、查询、添卡与购买。
 *
 * 卡片总数通过 [countLiveData] / [countFlow] 广播。
 */
object AiProCardManager {

	/** 类型1：免费卡 */
	private const val countKeyType1 = "sp_key_pcm_c_type_1_8_6_3"
	/** 类型3：额外购买的卡 */
	private const val countKeyType3 = "sp_key_pcm_c_type_3_8_6_3"
	/** 类型2：会员赠送的卡 */
	private const val countKeyType2 = "sp_key_pcm_c_type_2_8_6_3"

	/**
	 * Holds 0 until loadCounts posts the cached sum.
	 */
	private val totalCountLiveData = NonNullLiveData(0)

	/** 卡片总数的响应式数据，UI 直接 observe。 */
	@JvmStatic
	val countLiveData: NonNullLiveData<Int> get() = totalCountLiveData

	/** 卡片总数的 Flow 形式，由 [countLiveData] 转换而来。 */
	val countFlow: Flow<Int> = callbackFlow {
		// Each value the LiveData delivers is offered to the flow without suspending.
		val observer = Observer<Int> { trySend(it) }
		countLiveData.observeForever(observer)
		// The observer is removed when the flow's collector cancels or finishes collecting.
		awaitClose { countLiveData.removeObserver(observer) }
	}

	// 三种渠道的卡数。
	private var freeCount = 0
	private var vipGiftCount = 0
	/**
	 * These three fields are only assigned by loadCounts and applyResult and are never incremented
	 * here.
	 */
	private var extraBuyCount = 0

	/** 总卡片数 = 三种渠道之和。 */
	val totalCount: Int get() = freeCount + vipGiftCount + extraBuyCount

	/** 读取本地缓存的卡数，并异步拉取最新卡数。 */
	fun init() {
		// The cached total is posted before the network request, so observers get a number before
		// the server reply replaces it.
		loadCounts()
		fetchCardsAsync()
	}

	private fun loadCounts() {
		val prefs = PreferenceStore.prefs
		freeCount = prefs.getInt(countKeyType1, 0)
		vipGiftCount = prefs.getInt(countKeyType2, 0)
		extraBuyCount = prefs.getInt(countKeyType3, 0)
		postTotal()
	}

	/** 算出当前总数 → 通过 totalCountLiveData 广播。 */
	private fun postTotal() {
		totalCountLiveData.postValue(totalCount)
	}

	/**
	 * Values are replaced, not added, so free=2, extraBuy=0, vipGift=3 gives a total of 5 whatever
	 * the earlier counts were.
	 */
	private fun applyResult(result: QResult) {
		freeCount = result.free
		extraBuyCount = result.extraBuy
		vipGiftCount = result.vipGift
		// The purchased flag is only ever set, so a later result with extraBuy of 0 leaves it
		// true.
		if (result.extraBuy > 0) {
			markPurchased()
		}
		postTotal()
		saveCounts()
	}

	/** 标记用户曾经购买过 ai 卡。 */
	fun markPurchased() {
		PreferenceStore.edit2().putBoolean(HAS_PURCHASED_KEY, true).apply()
	}

	@JvmStatic
	fun hasPurchased(): Boolean = PreferenceStore.prefs.getBoolean(HAS_PURCHASED_KEY, false)

	/**
	 * Each count goes to the same key that loadCounts reads it from, so a restart restores exactly
	 * these values.
	 */
	private fun saveCounts() {
		PreferenceStore.edit2()
			.putInt(countKeyType1, freeCount)
			.putInt(countKeyType3, extraBuyCount)
			.putInt(countKeyType2, vipGiftCount)
			.apply()
	}

	/** uid 非空时异步拉取卡片数量。 */
	private fun fetchCardsAsync() {
		// With no stored user id no request is sent, and the cached counts stay the only source.
		if (AiStateChecker.getStoredUserId().isEmpty()) return
		postToMainThread { requestCards(renewalPackSucc = false) }
	}

	/** 获取 ai 卡（刷新本地），完成后回调最新总数。 */
	fun fetchCards(callback: ((Int) -> Unit)? = null) {
		requestCards(renewalPackSucc = false, callback)
	}

	/** 带 vipRenewal=1 刷新卡片数量。 */
	fun refreshCards() {
		requestCards(renewalPackSucc = true)
	}

	private fun requestCards(renewalPackSucc: Boolean, callback: ((Int) -> Unit)? = null) {
		ProCardQueryRequest().sendRequest(AiStateChecker.getStoredUserId(), ProManager.isPro(), renewalPackSucc) {
			Logger.logDebug(TAG, "query:${it.resultCode} + ${it.data}")
			// When data is null the counts stay unchanged, but the callback still receives the
			// current total.
			val result = it.data as QResult?
			if (result != null) {
				applyResult(result)
			}
			callback?.invoke(totalCount)
		}
	}

	/**
	 * 按 [free] 传 1 或 2 查询卡片状态；返回数据时落库并广播总数，
	 * 最后把原始响应交给 [callback]。
	 */
	fun fetchProCardState(free: Boolean, callback: (ServerBean) -> Unit) {
		// Passes 1 when free is true and 2 otherwise.
		TalleTorFreeRequest().requestFreeCard(AiStateChecker.getStoredUserId(), ProManager.isPro(), if (free) 1 else 2) {
			val result = it.data as QResult?
			if (result != null) {
				applyResult(result)
			}
			callback(it)
		}
	}

	/** 挂起直到查询完成，返回最新总数。 */
	suspend fun awaitCards(): Int = suspendCoroutine { cont ->
		fetchCards { cont.resume(it) }
	}

	/**
	 * 购买 ai 卡：取得购买记录 → 上报添卡（失败重试一次）→ 成功后消耗该购买。
	 */
	suspend fun purchaseSku(context: Activity, skuItem: SkuItem): Boolean {
		// Returns false before any dialog is shown when no purchase record is found.
		val purchase = SkuPurchaseHelper.findPurchase(context, skuItem) ?: return false

		// 拿到购买记录即标记已购买
		markPurchased()

		var loadingDialog: LoadingDialog? = null
		// Dialog creation and show run on the main dispatcher; immediate skips a redispatch when
		// the caller is already on the main thread.
		withContext(Dispatchers.Main.immediate) {
			loadingDialog = LoadingDialog(context).apply { show() }
		}

		val purchaseList = listOf(
			GPPurchaseFrontendInfo(
				purchase.purchaseTime,
				purchase.purchase.purchaseToken,
				purchase.purchase.signature,
				purchase.firstSku
			)
		)

		// Each call rebuilds the request from the same purchase, so the retry sends the same
		// token, SKU and card count.
		suspend fun addCardOnce(): ServerBean =
			TalleTorAddRequest().requestAddCard(
				AiStateChecker.getStoredUserId(),
				ProManager.isPro(),
				purchase.firstSku,
				skuToCardCount(skuItem),
				purchaseList
			)

		// The add-card request is attempted at most twice.
		var lastBean = addCardOnce()
		Logger.logDebug(TAG, "purchase: ${lastBean.resultCode} + ${lastBean.data}")
		var succ = lastBean.isSuc
		if (!succ) {
			// 失败时立即再试一次
			lastBean = addCardOnce()
			succ = lastBean.isSuc
		}

		// 成功时用响应里的卡片状态落库
		if (succ) {
			(lastBean.data as QResult?)?.let { applyResult(it) }
		}

		// The dialog is dismissed whether or not adding the cards succeeded.
		withContext(Dispatchers.Main.immediate) { loadingDialog?.dismiss() }

		if (succ) {
			// Consumption runs only after the server reports success; on failure the purchase is
			// left unconsumed.
			postToMainThread { BillingManager.consumePurchase(purchase, null, true) }
		}
		return succ
	}

	/**
	 * For example, "com.welnolix.perfectme.40aicards" maps to 40. Any other SKU trips the
	 * assertion and falls back to 10.
	 */
	fun skuToCardCount(skuItem: SkuItem): Int = when (skuItem.sku) {
		"com.welnolix.perfectme.10aicards" -> 10
		"com.welnolix.perfectme.40aicards" -> 40
		else -> {
			Assertions.assertTrue(false)
			10
		}
	}

	/**
	 * A null bean changes nothing. Otherwise the state is saved and posted the same way as a
	 * server query result.
	 */
	fun updateFromState(bean: ProCardsStateBean?) {
		if (bean == null) return
		applyResult(QResult(bean.free, bean.vipGift, bean.extraBuy))
	}

	private const val HAS_PURCHASED_KEY = "aicard_has_purchased"
	private const val TAG = "AiProCard"

}
