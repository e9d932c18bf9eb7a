/*
 * Wraps one Google Play BillingClient behind a process-wide singleton. initialize() builds the
 * client and starts the connection. Other calls go through runWhenConnected, which runs them at
 * once after a successful setup, queues them while the first connection is in progress, or runs
 * their failure branch otherwise. A purchase passes from launchPurchaseFlow through
 * PurchaseRunnable and LaunchFlowCallback to the purchase screen. Its outcome returns in
 * onPurchasesUpdated, which matches it against pendingSku and consumes or acknowledges it before
 * notifying the PurchaseListener. Purchase queries keep only purchased, signature-verified
 * entries, keyed by product ID.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.UnfetchedProduct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class ProManager implements PurchasesUpdatedListener {
	/**
	 * Guards connectionState, the client creation in initialize, and pendingSetupActions.
	 */
	private final Object lock = new Object();
	/**
	 * Raw list of PendingAction entries, queued while the state is INITIAL_CONNECTING.
	 * onSetupFinished copies and clears it.
	 */
	private final List pendingSetupActions = new ArrayList();

	/**
	 * NOT_INITIALIZED lasts until initialize() runs. INITIAL_CONNECTING covers the first
	 * startConnection. The setup callback then sets SETUP_COMPLETED or SETUP_FAILED, and
	 * initialize() may retry from SETUP_FAILED.
	 */
	private enum ConnectionState {
		NOT_INITIALIZED,
		INITIAL_CONNECTING,
		SETUP_COMPLETED,
		SETUP_FAILED
	}

	/**
	 * BillingClient 使用应用程序上下文初始化，购买及查询结果通过 PurchaseListener 回调给调用方。
	 */
	public interface PurchaseListener {
		void onPurchaseSuccess(PurchaseWrapper purchaseWrapper, String type);//商品购买成功
		void onPurchaseFailed(String sku, String productType, boolean alreadyOwned);//商品购买失败
		void onUserCanceled();//用户取消购买
		void onConsumeFinished(List<PurchaseWrapper> purchaseWrapperList, List<BillingResult> resultList);//消耗完成
		void onQueryPurchasesSuccess(Map<String, PurchaseWrapper> purchases);//查询用户内购成功
		void onQueryPurchasesError(BillingResult billingResult);//查询用户内购失败

		/**
		 * Fired from initialize's connection runnables: onConnected after a successful setup,
		 * onDisconnected only when the first setup returns a non-zero code, not on later service
		 * disconnects.
		 */
		void onConnected();
		void onDisconnected();
	}

	/**
	 * 将 谷歌回调中的内购对象转换为 PurchaseWrapper
	 *
	 * @param purchase Purchase
	 * @return PurchaseWrapper
	 */
	private PurchaseWrapper toPurchaseWrapper(Purchase purchase) {
		return new PurchaseWrapper(purchase);
	}

	/**
	 * A null or empty input returns an immutable empty list. Otherwise the result is a new list
	 * with one wrapper per purchase, in the same order.
	 */
	private List<PurchaseWrapper> toPurchaseWrapperList(List<Purchase> purchases) {
		if (purchases == null || purchases.isEmpty()) {
			return Collections.emptyList();
		}
		List<PurchaseWrapper> purchaseWrapperList = new ArrayList<PurchaseWrapper>(purchases.size());
		for (int i = 0; i < purchases.size(); i++) {
			purchaseWrapperList.add(toPurchaseWrapper(purchases.get(i)));
		}
		return purchaseWrapperList;
	}

	/**
	 * A null or empty map returns the shared immutable empty map, so a listener receiving it
	 * cannot add to it.
	 */
	private Map<String, PurchaseWrapper> toPurchaseWrapperMap(Map<String, Purchase> purchaseMap) {
		if (purchaseMap == null || purchaseMap.isEmpty()) {
			return Collections.emptyMap();
		}

		Map<String, PurchaseWrapper> purchaseWrapperMap = new HashMap<String, PurchaseWrapper>(purchaseMap.size());
		for (Map.Entry<String, Purchase> entry : purchaseMap.entrySet()) {
			purchaseWrapperMap.put(entry.getKey(), toPurchaseWrapper(entry.getValue()));
		}
		return purchaseWrapperMap;
	}

	/**
	 * Read and written only under lock. initialize sets INITIAL_CONNECTING and onSetupFinished
	 * sets the final state.
	 */
	private ConnectionState connectionState = ConnectionState.NOT_INITIALIZED;

	/**
	 * Builds one query entry per SKU, all of the same product type. Returned details are mapped
	 * through ProductDetailsInfo.create with the filter keyed by product ID; a missing key gives
	 * null, which selects the first offer. Products with no matching offer or no positive price
	 * are logged and dropped, so the callback sees only purchasable entries plus the library's
	 * unfetched list.
	 */
	private void fetchSkuDetails(final String productType,
								 final List<String> skuList,
								 final Map<String, PurchaseFilter> productOffers,
								 final ProductsCallback callback) {
		List<QueryProductDetailsParams.Product> productList = new ArrayList<QueryProductDetailsParams.Product>();
		for (String skuId : skuList) {
			productList.add(QueryProductDetailsParams.Product.newBuilder()
					.setProductId(skuId)
					.setProductType(productType)
					.build());
		}
		QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
				.setProductList(productList)
				.build();
		// The billing result is passed through unchanged even when some or all products were
		// dropped, so an OK code can arrive with an empty list.
		billingClient.queryProductDetailsAsync(params, (billingResult, queryProductDetailsResult) -> {
			// With a null callback the query still runs, but its result is discarded.
			if (callback != null) {
				List<ProductDetailsInfo> productDetailsList = new ArrayList<ProductDetailsInfo>();
				for (ProductDetails details : queryProductDetailsResult.getProductDetailsList()) {
					ProductDetailsInfo productInfo = ProductDetailsInfo.create(
							details,
							productOffers.get(details.getProductId()));
					if (productInfo == null || !productInfo.hasValidPrice()) {
						Log.w("BillingManager", "mapping_invalid: productId="
								+ details.getProductId() + ", type=" + productType);
						continue;
					}

					productDetailsList.add(productInfo);
				}
				List<UnfetchedProductInfo> unfetchedProductList = new ArrayList<UnfetchedProductInfo>();
				for (UnfetchedProduct unfetchedProduct : queryProductDetailsResult.getUnfetchedProductList()) {
					unfetchedProductList.add(UnfetchedProductInfo.fromQueryResult(unfetchedProduct));
				}
				callback.onResult(new ProductQueryResult(
						billingResult,
						productDetailsList,
						unfetchedProductList));
			}
		});
	}

	/**
	 * State and client are copied under lock so the decision uses one consistent snapshot. Only
	 * the queueing happens inside the lock; the runnables run outside it, so they can call back
	 * into this class. Example: during the first connect the action is queued and later run by
	 * onSetupFinished. Before initialize or after SETUP_FAILED, onFailure runs immediately if it
	 * is non-null.
	 */
	private void runWhenConnected(final Runnable onConnected, final Runnable onFailure) {
		ConnectionState stateSnapshot;
		BillingClient clientSnapshot;
		synchronized (lock) {
			stateSnapshot = connectionState;
			clientSnapshot = billingClient;
			if (clientSnapshot != null && stateSnapshot == ConnectionState.INITIAL_CONNECTING) {
				pendingSetupActions.add(new PendingAction(onConnected, onFailure));
				return;
			}
		}
		if (clientSnapshot != null && stateSnapshot == ConnectionState.SETUP_COMPLETED) {
			onConnected.run();
		} else if (onFailure != null) {
			onFailure.run();
		}
	}

	/**
	 * Returns the first purchase whose product list contains the ID, whatever its state or
	 * signature. Returns null for a null list or an empty ID, which is the case after
	 * resetPendingPurchase.
	 */
	@Nullable
	private Purchase findPurchaseForSku(@Nullable List<Purchase> purchases, @Nullable String productId) {
		if (purchases == null || TextUtils.isEmpty(productId)) {
			return null;
		}
		for (Purchase purchase : purchases) {
			if (purchase.getProducts().contains(productId)) {
				return purchase;
			}
		}
		return null;
	}

	/**
	 * Builds params for a single product. The offer token is set only when non-empty, so a product
	 * without a token launches with its details alone. The builder is returned so the caller can
	 * add settings before build().
	 */
	@NonNull
	final BillingFlowParams.Builder buildBillingFlowParams(@NonNull ProductDetailsInfo productDetailsInfo) {
		BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams.newBuilder();
		ProductDetails productDetails = productDetailsInfo.getProductDetails();
		BillingFlowParams.ProductDetailsParams.Builder productParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
				.setProductDetails(productDetails);
		if (!TextUtils.isEmpty(productDetailsInfo.getOfferToken())) {
			productParamsBuilder.setOfferToken(productDetailsInfo.getOfferToken());
		}
		billingFlowParamsBuilder.setProductDetailsParamsList(Collections.singletonList(productParamsBuilder.build()));
		return billingFlowParamsBuilder;
	}

	/**
	 * The instance is created when getInstance first touches this holder; the JVM runs class
	 * initialization once.
	 */
	private abstract static class InstanceHolder {
		private static final ProManager instance = new ProManager();
	}

	/**
	 * ProManager / BillingManager 初始化；确保只会执行一次；
	 *
	 * @return ProManager 实例
	 */
	public static ProManager getInstance() {
		return InstanceHolder.instance;
	}

	// 应用程序上下文，用于初始化 BillingClient；
	private Context appContext;

	// 谷歌内购是否可用；
	public boolean isReady() {
		// The field is read once into a local so the null check and the isReady() call use the
		// same client.
		BillingClient currentClient = billingClient;
		return currentClient != null && currentClient.isReady();
	}

	// 谷歌服务 client 对象；
	BillingClient billingClient;

	// 配置谷歌内购公钥；
	private static String publicKey;

	/**
	 * 购买及查询结果的监听者；
	 */
	private PurchaseListener listener;


	/**
	 * Context and key are stored on every call, even when the method then returns early because a
	 * connection is in progress or done. The client is built only once and is reused when retrying
	 * after SETUP_FAILED.
	 */
	public void initialize(Context context, String key) {
		appContext = context.getApplicationContext();
		publicKey = key;
		synchronized (lock) {
			if (connectionState == ConnectionState.INITIAL_CONNECTING
					|| connectionState == ConnectionState.SETUP_COMPLETED) {
				return;
			}
			if (billingClient == null) {
				PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder()
						.enableOneTimeProducts()
						.build();
				billingClient = BillingClient.newBuilder(appContext)
						.setListener(this)
						.enablePendingPurchases(pendingPurchasesParams)
						.enableAutoServiceReconnection()
						.build();
				Log.w("BillingManager", "<<<<<<< Billing Client has build. >>>>>>>>");
			}
			// Set before connect() so that runWhenConnected calls made until setup finishes are
			// queued rather than failed.
			connectionState = ConnectionState.INITIAL_CONNECTING;
		}
		// These runnables only notify the listener. Queued actions are run by onSetupFinished
		// inside connect's listener, before these runnables.
		connect(
				() -> {
					if (listener != null) {
						listener.onConnected();
					}
					Log.w("BillingManager", "<<<<<<< Google Play Service has connected. >>>>>>>");
				},
				() -> {
					if (listener != null) {
						listener.onDisconnected();
					}
				});
	}

	/**
	 * 谷歌内购，商品购买处理中的商品id 和 type
	 */
	private String pendingSku;
	/**
	 * Holds the product type given to launchPurchaseFlow and is handed back to listeners as the
	 * type argument. Together with pendingSku and autoConsume it describes the single purchase in
	 * progress, and a new launch overwrites all three.
	 */
	private String pendingPayload;

	/**
	 * 商品购买完成后，是否消耗
	 */
	private boolean autoConsume;

	//购买前会 检测是否连接到了谷歌内购服务
	//如果成功，则调用谷歌购买
	//失败，则 回调 onPurchaseFailed
	public void launchPurchaseFlow(Activity activity, String sku, String type, boolean consume,
								   PurchaseFilter productOffer) {
		// A null or empty SKU fails immediately, before any pending state is recorded.
		if (TextUtils.isEmpty(sku)) {
			Log.e("BillingManager", "purchase failed! sku is null");
			notifyPurchaseFailed(sku, type);
			return;
		}

		// Stored before the connection check so onPurchasesUpdated can match the result against
		// this SKU. Any failure branch clears them again through notifyPurchaseFailed.
		pendingSku = sku;
		pendingPayload = type;
		autoConsume = consume;

		runWhenConnected(
				new PurchaseRunnable(this, type, sku, productOffer, activity),
				() -> notifyPurchaseFailed(sku, type));
	}

	/**
	 * Unlike isReady, this returns true during the first connection attempt and ignores the
	 * client's live isReady state.
	 */
	public boolean isInitializingOrReady() {
		synchronized (lock) {
			return billingClient != null && (connectionState == ConnectionState.INITIAL_CONNECTING
					|| connectionState == ConnectionState.SETUP_COMPLETED);
		}
	}


	/**
	 * Sends the one-time ("inapp") and subscription ("subs") queries together and reports once,
	 * after both callbacks have arrived in either order.
	 */
	public void queryAllPurchases() {
		runWhenConnected(() -> {
			// targetLock guards the two result slots, the finished flag and the shared purchase
			// list, because both query callbacks write to them.
			final Object targetLock = new Object();
			final BillingResult[] targetResults = new BillingResult[2];
			final boolean[] callbackFinished = {false};
			List<Purchase> allPurchases = new ArrayList<Purchase>();

			Runnable finishCallback = () -> {
				List<Purchase> purchaseList;
				BillingResult failureResult;
				synchronized (targetLock) {
					// Returns until both slots are filled. callbackFinished makes the later of the
					// two callbacks report exactly once.
					if (callbackFinished[0]
                            || targetResults[0] == null
                            || targetResults[1] == null) {
						return;
					}
					callbackFinished[0] = true;
					boolean oneTimeSuccess =
                            targetResults[0].getResponseCode() == 0;
					int subscriptionCode = targetResults[1].getResponseCode();
					// 设备不支持订阅时，订阅查询同样视为成功
					boolean subscriptionSuccess =
                            subscriptionCode == 0
                                    || subscriptionCode == -2;
					if (!oneTimeSuccess || !subscriptionSuccess) {
						// When both queries fail, the one-time result is reported because
						// oneTimeSuccess is false. Example: inapp 0 with subs 3 reports the subs
						// result; inapp 6 with subs -2 reports the inapp result.
						failureResult = oneTimeSuccess ? targetResults[1] : targetResults[0];
						purchaseList = null;
					} else {
						// Copied inside the lock so the later filtering works on a list that no
						// callback is still changing.
						purchaseList = new ArrayList<Purchase>(allPurchases);
						failureResult = null;
					}
				}
				if (failureResult != null) {
					reportQueryFailure(failureResult);
					return;
				}

				// 合并所有已购订阅和非订阅品，返回给调用方进行处理
				BillingResult billingResult = BillingResult.newBuilder()
						.setResponseCode(0)
						.setDebugMessage("查询所有订阅型、所有非订阅型内购项完成")
						.build();
				// handlePurchasesResult filters again, keeping purchased and verified entries
				// only, and delivers a map keyed by first product ID.
				handlePurchasesResult(new PurchasesResult(billingResult, purchaseList));
			};


			queryPurchasesAsync("inapp", (billingResult, purchases) -> {
				synchronized (targetLock) {
					targetResults[0] = billingResult;
					// Purchases are added only for an OK response. With a -2 subscription code
					// nothing is added, yet the merge still counts as a success.
					if (billingResult.getResponseCode() == 0) {
						allPurchases.addAll(purchases);
					}
				}
				finishCallback.run();
			});


			queryPurchasesAsync("subs", (billingResult, purchases1) -> {
				synchronized (targetLock) {
					targetResults[1] = billingResult;
					if (billingResult.getResponseCode() == 0) {
						allPurchases.addAll(purchases1);
					}
				}
				finishCallback.run();
			});
		}, () -> reportQueryFailure(BillingResult.newBuilder()
				.setResponseCode(-1)
				.setDebugMessage("Billing initial setup is unavailable")
				.build()));
	}

	/**
	 * Public entry with no offer filters, so each product uses its first offer.
	 */
	public void querySkuDetails(String productType, List<String> skuList, ProductsCallback callback) {
		querySkuDetailsWhenReady(productType, skuList, Collections.<String, PurchaseFilter>emptyMap(),
				callback);
	}

	/**
	 * Package-level variant that PurchaseRunnable also uses to pass an offer filter. If setup is
	 * not complete, the callback gets code -1 and empty lists instead of a query.
	 */
	final void querySkuDetailsWhenReady(String productType,
										List<String> skuList,
										Map<String, PurchaseFilter> productOffers,
										ProductsCallback callback) {
		runWhenConnected(
				() -> fetchSkuDetails(productType, skuList, productOffers, callback),
				() -> {
					if (callback != null) {
						BillingResult result = BillingResult.newBuilder()
								.setResponseCode(-1)
								.setDebugMessage("Billing initial setup is unavailable")
								.build();
						callback.onResult(new ProductQueryResult(
								result,
								Collections.<ProductDetailsInfo>emptyList(),
								Collections.<UnfetchedProductInfo>emptyList()));
					}
				});
	}

	/**
	 * Replaces the single listener, and passing null removes it. Every notification path checks
	 * the listener for null.
	 */
	public void setListener(PurchaseListener purchaseListener) {
		if (listener != null) {
			listener = null;
		}
		listener = purchaseListener;
	}

	/**
	 * Does nothing when the client has not been built, so neither runnable runs and
	 * connectionState is left unchanged.
	 */
	public void connect(Runnable onConnected, Runnable onFailure) {
		if (billingClient == null) {
			return;
		}

		billingClient.startConnection(new BillingClientStateListener() {

			/**
			 * 连接完成，结果在 billingResult 中
			 * @param billingResult BillingResult
			 */
			@Override
			public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
				// onSetupFinished runs before the caller's runnables, so connectionState is
				// already final and queued actions have already run when onConnected or onFailure
				// executes.
				int responseCode = billingResult.getResponseCode();
				if (responseCode == 0) {
					onSetupFinished(true);
					if (onConnected != null) {
						onConnected.run();
					}
				} else {
					onSetupFinished(false);
					if (onFailure != null) {
						onFailure.run();
					}
					Log.w("BillingManager", "<<<<<<< Google Play Service connected failed >>>>>>>, billingResponseCode: "
							+ responseCode);
				}
			}

			/**
			 * 连接断开，已启用自动重连
			 */
			@Override
			public void onBillingServiceDisconnected() {
				// connectionState stays SETUP_COMPLETED here, so runWhenConnected keeps running
				// actions directly while the service is disconnected.
				Log.w("BillingManager", "<<<<<<< Google Play Service disconnected; auto reconnect enabled. >>>>>>>");
			}
		});
	}

	/**
	 * 购买监听
	 *
	 * @param billingResult BillingResult 支付结果
	 * @param purchases     List<Purchase> 支付成功后，消费型的消费信息，非消费型的确认信息
	 */
	@Override
	public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {

		int responseCode = billingResult.getResponseCode();
		// In the billing library's codes, 0 is OK, 1 is user cancelled and 7 is item already
		// owned.
		if (responseCode == 0) {

			// Only purchased, signature-verified purchases with a product ID enter the map, keyed
			// by their first product ID. For a duplicate key the last purchase wins.
			Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();
			if (purchases != null && !purchases.isEmpty()) {
				for (Purchase purchase : purchases) {
					addValidPurchase(purchase, purchaseMap);
				}
			}
			// The lookup uses the raw list rather than the map, because pending purchases (state
			// 2) never enter the map. Returning here keeps pendingSku and the other fields, so a
			// later update for the same SKU can still complete it.
			Purchase targetedPurchase = findPurchaseForSku(purchases, pendingSku);
			if (targetedPurchase != null
					&& targetedPurchase.getPurchaseState() == 2) {
				Log.w("BillingManager", "Purchase is pending; keep current purchase context.");
				return;
			}
			// A miss with a non-empty pendingSku is reported as a failure, for example when the
			// signature check failed or the update was for another product. An update that arrives
			// while no purchase is pending changes nothing.
			Purchase purchase = purchaseMap.get(pendingSku);
			if (purchase != null) {
				// With autoConsume the purchase is consumed with force, and success is reported
				// after the consume callback whatever its code, since only the log reads that
				// code.
				if (autoConsume) {
					consumePurchase(purchase, (billingResult1, outToken) -> {
						Log.w("BillingManager", "consume result: " + billingResult1.getResponseCode() + ", msg: "
								+ billingResult1.getDebugMessage());
						if (listener != null) {
							listener.onPurchaseSuccess(toPurchaseWrapper(purchase), pendingPayload);
						}
						resetPendingPurchase();
					}, true);

				} else if (purchase.isAcknowledged()) {
					if (listener != null) {
						listener.onPurchaseSuccess(toPurchaseWrapper(purchase), pendingPayload);
					}
					resetPendingPurchase();
				} else {
					// Success is reported once the acknowledge callback returns, whatever its
					// code.
					acknowledgePurchase(purchase, billingResult1 -> {
						Log.w("BillingManager", "ack code: " + billingResult1.getResponseCode() + ", msg: "
								+ billingResult1.getDebugMessage());
						if (listener != null) {
							listener.onPurchaseSuccess(toPurchaseWrapper(purchase), pendingPayload);
						}
						resetPendingPurchase();
					});
				}
			} else if (!TextUtils.isEmpty(pendingSku)) {
				notifyPurchaseFailed(pendingSku, pendingPayload);
				resetPendingPurchase();
			}

		} else if (responseCode == 1) {
			// Handle an error caused by a user cancellation at any point, such as if they close the purchase screen.
			if (listener != null) {
				listener.onUserCanceled();
			}
			resetPendingPurchase();

		} else {
			// Handle any other error codes.
			if (listener != null) {
				// alreadyOwned is true only for code 7.
				listener.onPurchaseFailed(pendingSku, pendingPayload,
						responseCode == 7);
			}
			resetPendingPurchase();
			Log.w("BillingManager", "onPurchasesUpdated() got unknown resultCode: " + responseCode);
		}
	}

	/**
	 * Applies three filters in order: the state must be 1 (purchased), the signature must verify
	 * against publicKey, and at least one product ID must exist.
	 */
	private void addValidPurchase(@NonNull Purchase purchase,
								  @NonNull Map<String, Purchase> purchaseMap) {
		if (purchase.getPurchaseState() != 1) {
			Log.w("BillingManager", "Ignore purchase before entitlement, state="
					+ purchase.getPurchaseState());
			return;
		}
		if (!isPurchaseValid(purchase.getOriginalJson(), purchase.getSignature())) {
			return;
		}
		if (purchase.getProducts().isEmpty()) {
			Log.w("BillingManager", "Ignore purchase without product id.");
			return;
		}
		purchaseMap.put(purchase.getProducts().get(0), purchase);
	}

	/**
	 * Always reports alreadyOwned as false, and clears the pending purchase even when sku differs
	 * from pendingSku.
	 */
	final void notifyPurchaseFailed(String sku, String productType) {
		if (listener != null) {
			listener.onPurchaseFailed(sku, productType, false);
		}
		resetPendingPurchase();
	}

	private void reportQueryFailure(@NonNull BillingResult billingResult) {
		Log.w("BillingManager", "queryPurchases failed: " + billingResult.getResponseCode() + ", "
				+ billingResult.getDebugMessage());
		if (listener != null) {
			listener.onQueryPurchasesError(billingResult);
		}
	}

	private void handlePurchasesResult(@NonNull PurchasesResult result) {
		// The query also counts as failed when the client was never built.
		if (billingClient == null || result.getResponseCode() != 0) {
			reportQueryFailure(result.getResult());
			return;
		}

		Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();
		for (Purchase purchase : result.getPurchases()) {
			addValidPurchase(purchase, purchaseMap);
		}
		if (listener != null) {
			listener.onQueryPurchasesSuccess(toPurchaseWrapperMap(purchaseMap));
		}
	}

	private void queryPurchasesAsync(@NonNull String productType,
									 @NonNull PurchasesResponseListener listener) {
		// Uses billingClient directly, so it is reached only after initialize has built the
		// client.
		billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(productType).build(), listener);
	}

	private boolean isPurchaseValid(String signedData, String signature) {
		try {
			// Any exception thrown during verification is logged and treated as an invalid
			// signature, which drops the purchase.
			return PurchaseVerifier.verifyPurchase(publicKey, signedData, signature);
		} catch (Exception e) {
			Log.e("BillingManager", "Got an exception trying to validate a purchase: " + e);
			return false;
		}
	}

	/**
	 * 在接收到谷歌内购结果，或者连接谷歌内购失败后，置空当前处理的商品id和type
	 */
	private void resetPendingPurchase() {
		// Uses empty strings rather than null, so findPurchaseForSku and the TextUtils.isEmpty
		// check in onPurchasesUpdated both see an idle state.
		pendingSku = "";
		pendingPayload = "";
		autoConsume = false;
	}

	/**
	 * 判断订阅商品是否支持
	 *
	 * @return boolean
	 */
	public boolean areSubscriptionsSupported2() {
		// Any non-zero code from the feature check counts as unsupported.
		int responseCode = billingClient.isFeatureSupported("subscriptions").getResponseCode();
		if (responseCode != 0) {
			Log.w("BillingManager", "areSubscriptionsSupported() got an error response: " + responseCode);
		}
		return responseCode == 0;
	}

	/**
	 * Sets the final state and copies the queue under lock, then runs each action's success or
	 * failure runnable outside the lock in queue order. Clearing the queue inside the lock means
	 * each queued action runs once, and a null runnable is skipped.
	 */
	private void onSetupFinished(boolean succeeded) {
		List<PendingAction> actions;
		synchronized (lock) {
			connectionState = succeeded
					? ConnectionState.SETUP_COMPLETED
					: ConnectionState.SETUP_FAILED;
			actions = new ArrayList<PendingAction>(pendingSetupActions);
			pendingSetupActions.clear();
		}
		for (PendingAction action : actions) {
			Runnable callback = succeeded
					? action.onSuccess
					: action.onFailure;
			if (callback != null) {
				callback.run();
			}
		}
	}

	/**
	 * 执行消耗
	 *
	 * @param purchase       Purchase
	 * @param listener       ConsumeResponseListener
	 * @param forceToConsume boolean 消耗任意类型商品
	 */
	public void consumePurchase(@NonNull Purchase purchase, ConsumeResponseListener listener, boolean forceToConsume) {
		// Without force, only acknowledged purchases are consumed. In either case only state-1
		// purchases are sent; otherwise the listener is never called.
		if (forceToConsume || purchase.isAcknowledged()) {
			if (purchase.getPurchaseState() == 1) {
				ConsumeParams params = ConsumeParams.newBuilder()
						.setPurchaseToken(purchase.getPurchaseToken())
						.build();
				billingClient.consumeAsync(params, listener);
			}
		}
	}

	/**
	 * Non-forced variant used by consumeAllInAppPurchases.
	 */
	private void consume(Purchase purchase, ConsumeResponseListener listener) {
		consumePurchase(purchase, listener, false);
	}

	public void acknowledgePurchase(@NonNull Purchase purchase, AcknowledgePurchaseResponseListener listener) {
		// Only purchased, not-yet-acknowledged purchases are sent; for any other purchase the
		// listener is not called.
		if (purchase.getPurchaseState() == 1 && !purchase.isAcknowledged()) {
			AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
					.setPurchaseToken(purchase.getPurchaseToken())
					.build();
			billingClient.acknowledgePurchase(params, listener);
		}
	}

	/**
	 * 消耗所有已购买的非订阅型商品；
	 */
	public void consumeAllInAppPurchases() {
		// Does not go through runWhenConnected, so it relies on the client already being built. An
		// empty result reports two empty lists. Otherwise each purchase is consumed, and the
		// method waits on the latch until every consume callback has counted down. It then reports
		// the purchases together with a result list filled in callback order.
		queryPurchasesAsync("inapp", (billingResult, list) -> {
			// A failed query is only logged; the listener is not notified.
			if (billingResult.getResponseCode() != 0) {
				Log.e("BillingManager" , "consume fail!, responseCode: " + billingResult.getResponseCode());
				return;
			}
			if (list.isEmpty()) {
				if (listener != null) {
					listener.onConsumeFinished(Collections.<PurchaseWrapper>emptyList(),
							Collections.<BillingResult>emptyList());
				}
			} else {
				List<BillingResult> consumeResponeCodes = new ArrayList<BillingResult>(list.size());
				final CountDownLatch countDownLatch = new CountDownLatch(list.size());
				for (final Purchase purchase : list) {
					consume(purchase, (responseCode, s) -> {
						Log.e("BillingManager", "consume result: " + responseCode.getResponseCode() + ", s: " + s);
						consumeResponeCodes.add(responseCode);
						countDownLatch.countDown();
					});
				}
				try {
					countDownLatch.await();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (listener != null) {
					listener.onConsumeFinished(toPurchaseWrapperList(list), consumeResponeCodes);
				}
			}

		});

	}

	// 私有构造函数
	private ProManager() {
	}

	/**
	 * Pairs the success and failure runnables queued by runWhenConnected. onSetupFinished picks
	 * one by outcome and skips it if null.
	 */
	private static class PendingAction {
		private final Runnable onSuccess;
		private final Runnable onFailure;

		private PendingAction(Runnable onSuccess, Runnable onFailure) {
			this.onSuccess = onSuccess;
			this.onFailure = onFailure;
		}
	}
}
