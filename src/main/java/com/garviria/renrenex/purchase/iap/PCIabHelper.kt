/*
 * Wraps the Play Billing client to connect, run purchase flows, query products and purchases, and
 * acknowledge purchases, exposing results as RxJava Singles. Each public query first goes through
 * ensureConnection, which waits on a connection store built around createConnection. purchaseItem
 * sets purchaseResultSubject and currentProductId, and the asynchronous onPurchasesUpdated
 * callback later resolves that subject through acknowledgePurchase, succeedPurchaseResult or
 * failPurchaseResult. Owned and pending product ids build up in in-memory sets, and steps append
 * to a thread-tagged text log that getLog returns.
 */
package com.garviria.renrenex.purchase.iap

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import billing.query.ProductQuery
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.Purchase.PurchaseState
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.util.Store5Util
import com.garviria.util.debug.recordException
import com.garviria.util.getFresh
import com.garviria.util.invokeAndAwait
import com.garviria.util.rxutil.Opt
import com.garviria.util.rxutil.subscribeIoObserveIoSingle
import com.garviria.util.rxutil.subscribeIoSingle
import com.garviria.util.rxutil.subscribeQuietly
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.SingleSubject
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import logging.EventLogger
import ac.ProductDetailsWrapper
import ac.ProductType
import kotlinx.coroutines.rx2.rxSingle
import com.google.gson.annotations.SerializedName
import threadutil.shortHash

/**
 * Registered as the client's PurchasesUpdatedListener in buildBillingClient, so Play delivers
 * purchase flow results to onPurchasesUpdated on this instance.
 */
class PCIabHelper(
    applicationContext: Context,
    private val userIapRepository: PurchaseRepository,
    private val iLogEvent: EventLogger,
    private val gson: Gson
) : PurchasesUpdatedListener {

    private val context = applicationContext

    private lateinit var billingClient: BillingClient
    /**
     * Result channel of the purchase flow in progress. It is set to null after its first success
     * or error, so later callbacks for the same flow do nothing. An empty Opt means no purchase
     * came back.
     */
    private var purchaseResultSubject: SingleSubject<Opt<Purchase>>? = null
    /**
     * Product id of the latest purchaseItem call. It is empty until then, so callbacks that arrive
     * before any purchase match no product.
     */
    private var currentProductId = ""
    /**
     * Read together with billingClient.isReady in ensureConnection to detect a connection that was
     * set up and later dropped. It is written only under lock.
     */
    private var connected = false

    /**
     * Filled from queried and completed purchases and never cleared here.
     */
    private val ownedProductIds = mutableSetOf<String>()
    /**
     * Holds products whose purchase came back PENDING. An id stays until a later update shows it
     * PURCHASED, or until the flow ends with ITEM_ALREADY_OWNED and no purchase list.
     */
    private val pendingProductIds = mutableSetOf<String>()
    private val lock = Any()

    /**
     * Store built on createConnection. ensureConnection reads it fresh, and the disconnect and
     * failure paths call invokeAndAwait on it.
     */
    private val connectionSignal = Store5Util.createSingletonStore(::createConnection)

    private val logBuffer = StringBuffer()

    /**
     * Gson target for Purchase.originalJson. Only productId and acknowledged are read, and the
     * parsed value appears only in log lines.
     */
    data class JsonPurchase(
        @SerializedName("productId") var productId: String,
        @SerializedName("acknowledged") var acknowledged: Boolean
    )

    /**
     * The client must exist before queryPurchases runs, because that call goes through
     * ensureConnection and uses billingClient. This startup query also acknowledges any leftover
     * unacknowledged purchases.
     */
    init {
        buildBillingClient()
        queryPurchases(ProductType.Purchase).subscribeQuietly()
    }

    /**
     * Suspends until the setup listener reports. A finished setup completes the deferred, a
     * disconnect before that fails it with IllegalStateException, and result.await rethrows that
     * failure to the caller.
     */
    private suspend fun createConnection(): Unit = withContext(Dispatchers.IO) {
        val result = CompletableDeferred<Unit>()
        try {
            appendLog("BillingClient - startConnection")
            val listener = object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    appendLog("BillingClient - onBillingSetupFinished")
                    // The isCompleted checks keep the one-shot deferred from being completed twice
                    // when both the setup and the disconnect callbacks arrive.
                    synchronized(lock) {
                        if (result.isCompleted.not()) result.complete(Unit)
                        connected = true
                    }
                }

                override fun onBillingServiceDisconnected() {
                    appendLog("BillingClient - onBillingServiceDisconnected")
                    synchronized(lock) {
                        if (result.isCompleted.not()) {
                            result.completeExceptionally(IllegalStateException("Cannot connect to play service"))
                        }
                        connected = false

                        // Blocks the listener's thread, while holding lock, until the store call
                        // returns.
                        runBlocking(Dispatchers.IO) { connectionSignal.invokeAndAwait() }
                    }
                }
            }
            billingClient.startConnection(listener)
        } catch (exception: Exception) {
            appendLog("Exception on billingClient.startConnection")
            recordException(exception)
            if (result.isCompleted.not()) {
                result.completeExceptionally(
                    IllegalStateException("exception on billingClient.startConnection", exception)
                )
            }
            // Runs after the deferred has already been failed, so the await below still throws.
            connectionSignal.invokeAndAwait()
        }
        result.await()
    }

    /**
     * The synchronized check runs at call time on the caller's thread, while the returned Single
     * reads the store only when subscribed.
     */
    private fun ensureConnection(): Single<Unit> {
        synchronized(lock) {
            // Example: connected is still true from an earlier setup but isReady is false after a
            // drop, so the calling thread blocks on the store before the fresh read.
            if (connected && billingClient.isReady.not()) {
                runBlocking(Dispatchers.IO) { connectionSignal.invokeAndAwait() }
            }
        }

        return rxSingle { connectionSignal.getFresh() }
    }

    /**
     * Keeps only purchases that are neither acknowledged nor PENDING, because pending ones cannot
     * be acknowledged yet.
     */
    private fun acknowledgeUnacknowledgedPurchases(purchaseList: List<Purchase>) {
        // acknowledge the purchases that are not acknowledged
        val purchases = purchaseList.filter { (it.isAcknowledged || it.purchaseState == PurchaseState.PENDING).not() }

        if (purchases.isNotEmpty()) {
            // Reports the count to the exception recorder without throwing, and the loop below
            // still runs.
            recordException(RuntimeException("acknowledge ${purchases.size} items with delay"))
        }

        for (purchase in purchases) acknowledgePurchase(purchase)
    }

    fun purchaseItem(
        activity: Activity,
        productDetails: ProductDetailsWrapper
    ): Single<Purchase> {
        // Replacing the subject drops any earlier unresolved one, so only the latest purchase flow
        // receives a result.
        purchaseResultSubject = SingleSubject.create()
        currentProductId = productDetails.productId

        // Launch Google Play purchase flow
        val purchaseLaunchSingle = Single.create<Boolean> { emitter ->
            launchPurchaseFlow(productDetails, activity, emitter)
        }.subscribeIoSingle()

        // Wait for purchase result from callback
        val purchasedProductOptSingle = purchaseLaunchSingle
            .zipWith(
                purchaseResultSubject!!,
                BiFunction<Boolean, Opt<Purchase>, Opt<Purchase>> { _, purchasedProduct -> purchasedProduct }
            )
            .subscribeIoObserveIoSingle()

        // The zipped Single emits only after the launch has succeeded and the callback has
        // resolved the subject, and a launch error ends it without waiting for the callback. The
        // launch Single is cold, so the billing flow opens only after the connection Single
        // succeeds.
        return ensureConnection().flatMap {
            purchasedProductOptSingle.map { optionalPurchasedProduct ->
                if (optionalPurchasedProduct.isPresent().not()) {
                    // succeedPurchaseResult(null), reached from USER_CANCELED or from an OK update
                    // without the current product, yields an empty Opt and ends here as CANCEL.
                    throw IapDelegateActivity.PurchaseFailedState.CANCEL()
                }

                optionalPurchasedProduct.valueOrNull!!
            }
        }
    }

    private fun launchPurchaseFlow(
        productDetails: ProductDetailsWrapper,
        activity: Activity,
        emitter: SingleEmitter<Boolean>
    ) {
        try {
            val flowParams = productDetails.buildBillingFlowParams()

            val billingResult = billingClient.launchBillingFlow(activity, flowParams)
            appendLog(
                "purchaseItem - ${productDetails.displayName}" +
                    " response: ${billingResult.responseCode}, ${billingResult.debugMessage}"
            )

            // Only OK counts as a launched flow. The actual purchase arrives later through
            // onPurchasesUpdated.
            when (billingResult.responseCode) {
                BillingResponseCode.ITEM_ALREADY_OWNED -> {
                    emitter.onError(IapDelegateActivity.PurchaseFailedState.OWNED_ITEM())
                }

                BillingResponseCode.OK -> emitter.onSuccess(true)

                else -> emitter.onError(IapDelegateActivity.PurchaseFailedState.REGULAR_FAIL())
            }
        } catch (t: Throwable) {
            appendLog("purchaseItem - exception${t.message}")
            emitter.onError(IapDelegateActivity.PurchaseFailedState.REGULAR_FAIL())
        }
    }

    private fun queryPurchasesAsync(
        productType: ProductType,
        emitter: SingleEmitter<List<Purchase>>
    ) {
        // An exception rethrown below escapes the Single.create block, and RxJava routes it to the
        // emitter as an error.
        try {
            val queryPurchaseParams = QueryPurchasesParams.newBuilder()
                .setProductType(productType.skuType)
                .build()
            billingClient.queryPurchasesAsync(queryPurchaseParams) { result, purchaseList ->
                onPurchasesQueried(productType, emitter, result, purchaseList)
            }
        } catch (e: Exception) {
            // Log lines are written only for subscriptions, but recordException runs for every
            // product type.
            if (productType == ProductType.Subscription) {
                appendLog("queryPurchases - $productType, error: ${e.message}")
            }
            recordException(e)
            throw e
        }
    }

    private fun onPurchasesQueried(
        productType: ProductType,
        emitter: SingleEmitter<List<Purchase>>,
        result: BillingResult,
        purchaseList: List<Purchase>
    ) {
        if (productType == ProductType.Subscription) {
            appendLog("queryPurchases - $productType; response: ${result.responseCode}, ${result.debugMessage}; purchaseList size: ${purchaseList.size}")
        }
        // On OK, owned ids are recorded first, then leftovers are acknowledged, then the
        // unfiltered list is emitted.
        when (result.responseCode) {
            BillingResponseCode.OK -> {
                addOwnedProductIds(purchaseList)
                acknowledgeUnacknowledgedPurchases(purchaseList)
                emitter.onSuccess(purchaseList)
            }

            else -> throw result.toException("queryPurchases - ${productType.skuType}")
        }
    }

    // Tracks pending purchases and logs when they complete or fail.
    private fun handlePendingPurchase(
        billingResult: BillingResult,
        purchaseList: List<Purchase>?,
        newPurchase: Purchase?
    ) {
        // Example: buying id A returns PENDING, so A goes into pendingProductIds and a "pending"
        // event is logged.
        if (newPurchase?.purchaseState == PurchaseState.PENDING) {
            val productIdList = newPurchase.products
            pendingProductIds.addAll(productIdList)
            iLogEvent.log("Purchase - pending", mapOf("Sku: " to productIdList.joinToString()))
        }

        // Example continued: a later update lists A as PURCHASED, so "pending success" is logged
        // and A is removed.
        purchaseList?.forEach { purchase ->
            purchase.products.forEach { productId ->
                if (pendingProductIds.contains(productId) && purchase.purchaseState == PurchaseState.PURCHASED) {
                    iLogEvent.log("Purchase - pending success", mapOf("Sku: " to productId))
                    pendingProductIds.remove(productId)
                }
            }
        }

        // A pending current product whose flow ends with ITEM_ALREADY_OWNED and no purchase list
        // is logged as failed and removed.
        if (currentProductId in pendingProductIds &&
            billingResult.responseCode == BillingResponseCode.ITEM_ALREADY_OWNED &&
            purchaseList == null
        ) {
            iLogEvent.log("Purchase - pending failed", mapOf("Sku: " to currentProductId))
            pendingProductIds.remove(currentProductId)
        }
    }

    private fun buildBillingClient() {
        // enablePendingPurchases lets flows return PENDING purchases, which handlePendingPurchase
        // and acknowledgePurchase handle.
        billingClient = BillingClient.newBuilder(context)
            .enablePendingPurchases().setListener(this)
            .build()
    }

    /**
     * Callers must pass a non-OK result, because OK throws IllegalStateException right here
     * instead of returning an exception.
     */
    private fun BillingResult.toException(action: String): Exception {
        // Example: action "purchase", debug message "x" and code 6 give the message "Cannot
        // purchase because 'x', 6".
        val failState = when {
            responseCode == BillingResponseCode.OK -> throw IllegalStateException("Check failed.")

            responseCode == BillingResponseCode.ITEM_ALREADY_OWNED -> IapDelegateActivity.PurchaseFailedState.OWNED_ITEM()

            else -> IllegalStateException(
                "Cannot $action because '$debugMessage', $responseCode"
            )
        }

        return failState
    }

    private fun parseJsonPurchase(json: String) = gson.fromJson<JsonPurchase>(
        json,
        object : TypeToken<JsonPurchase>() {}.type
    )

    private fun failPurchaseResult(throwable: Throwable) {
        // The block runs only when a subject is waiting; it emits the error and then clears the
        // field.
        purchaseResultSubject?.run {
            onError(throwable)
            purchaseResultSubject = null
        }
    }

    private fun succeedPurchaseResult(purchase: Purchase?) {
        // Parsed only for the log line below, so a null purchase just logs null.
        val product = purchase?.originalJson?.let { parseJsonPurchase(it) }
        appendLog("updatePurchaseResult - $product \n")

        // A non-null purchase adds its products to ownedProductIds even when no subject is
        // waiting.
        purchase?.let { listOf(it) }?.let { purchaseList ->
            addOwnedProductIds(purchaseList)
        }

        purchaseResultSubject?.run {
            // Opt(null) is how a cancel reaches purchaseItem.
            onSuccess(Opt(purchase))
            purchaseResultSubject = null
        }
    }

    private fun addOwnedProductIds(purchaseList: List<Purchase>) {
        for (purchase in purchaseList) ownedProductIds.addAll(purchase.products)
    }

    /**
     * The Disposable from the subscription is not kept, hence the suppression.
     */
    @SuppressLint("CheckResult")
    private fun acknowledgePurchase(purchase: Purchase) {
        val product = parseJsonPurchase(purchase.originalJson)
        appendLog("acknowledgePurchase - $product \n")

        // Decides whether this acknowledgement resolves the current purchaseItem call or just runs
        // in the background.
        val isSubsOfCurrentProduct = purchase.containsProduct(currentProductId)
        if (purchase.isAcknowledged) {
            if (isSubsOfCurrentProduct) succeedPurchaseResult(purchase)

            return
        }
        // A pending purchase resolves the current flow with the purchase itself, without being
        // acknowledged.
        if (purchase.purchaseState == PurchaseState.PENDING) {
            if (isSubsOfCurrentProduct) succeedPurchaseResult(purchase)

            return
        }

        val acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()

        // retry(3) resubscribes after each error, so acknowledgeWithClient runs at most four
        // times. The doOnError after it fires only once every attempt has failed.
        Single.create<Unit> { emitter ->
            acknowledgeWithClient(acknowledgeParams, isSubsOfCurrentProduct, purchase, emitter)
        }.retry(3)
            .doOnError { exception ->
                if (isSubsOfCurrentProduct) failPurchaseResult(exception)
            }
            .subscribeIoObserveIoSingle()
            .subscribe()
    }

    private fun acknowledgeWithClient(
        acknowledgeParams: AcknowledgePurchaseParams,
        isSubsOfCurrentProduct: Boolean,
        purchase: Purchase,
        emitter: SingleEmitter<Unit>
    ) {
        billingClient.acknowledgePurchase(acknowledgeParams) { billingResult ->
            onAcknowledged(isSubsOfCurrentProduct, purchase, emitter, billingResult)
        }
    }

    private fun onAcknowledged(
        isSubsOfCurrentProduct: Boolean,
        purchase: Purchase,
        emitter: SingleEmitter<Unit>,
        billingResult: BillingResult
    ) {
        appendLog("acknowledgePurchase - response: ${billingResult.responseCode}, ${billingResult.debugMessage}")
        // OK, USER_CANCELED and ITEM_ALREADY_OWNED all complete the emitter successfully, so they
        // are not retried. Any other code is sent as an error and triggers a retry.
        when (billingResult.responseCode) {
            BillingResponseCode.OK -> {
                if (isSubsOfCurrentProduct) succeedPurchaseResult(purchase)
                emitter.onSuccess(Unit)
            }

            BillingResponseCode.USER_CANCELED -> {
                if (isSubsOfCurrentProduct) failPurchaseResult(IapDelegateActivity.PurchaseFailedState.CANCEL())
                emitter.onSuccess(Unit)
            }

            BillingResponseCode.ITEM_ALREADY_OWNED -> {
                if (isSubsOfCurrentProduct) failPurchaseResult(IapDelegateActivity.PurchaseFailedState.OWNED_ITEM())
                emitter.onSuccess(Unit)
            }

            else -> emitter.onError(
                billingResult.toException("acknowledge purchase")
            )
        }
    }

    private fun appendLog(log: String) {
        // StringBuffer is synchronized, so each line is appended in one call even when billing
        // callbacks and IO threads log at the same time.
        logBuffer.append("[${Thread.currentThread().shortHash()}] $log \n")
    }

    /**
     * True when any product id of the purchase equals targetProduct.
     */
    private fun Purchase.containsProduct(targetProduct: String): Boolean =
        products.firstOrNull { it == targetProduct } != null

    // region Google Play Billing Callback

    override fun onPurchasesUpdated(billingResult: BillingResult, purchaseList: List<Purchase>?) {
        appendLog(
            "onPurchasesUpdated - responseCode: ${billingResult.responseCode}, ${billingResult.debugMessage}" +
                " ; purchaseList size: ${purchaseList?.size ?: 0}"
        )
        // Acknowledges the other unacknowledged purchases in the list first. The current product
        // is left out here and handled in the when below.
        if (billingResult.responseCode == BillingResponseCode.OK && purchaseList != null) {
            purchaseList
                .filter { purchase ->
                    purchase.isAcknowledged.not() &&
                        purchase.containsProduct(currentProductId).not()
                }
                .forEach(::acknowledgePurchase)
        }

        // Null when the list is null or holds no purchase for currentProductId.
        val targetPurchase: Purchase? = purchaseList?.firstOrNull { it.containsProduct(currentProductId) }

        // Handle pending purchase.
        handlePendingPurchase(billingResult, purchaseList, targetPurchase)

        // ownedProducts are changed.
        userIapRepository.reset()

        // Example: OK with the current product acknowledges it, which resolves the subject on
        // success. OK without it resolves the subject as a cancel.
        when (billingResult.responseCode) {
            BillingResponseCode.OK -> {
                if (targetPurchase != null) {
                    acknowledgePurchase(targetPurchase)
                } else succeedPurchaseResult(null)
            }

            BillingResponseCode.USER_CANCELED -> succeedPurchaseResult(null)

            BillingResponseCode.ITEM_ALREADY_OWNED -> failPurchaseResult(IapDelegateActivity.PurchaseFailedState.OWNED_ITEM())

            else -> failPurchaseResult(billingResult.toException("purchase"))
        }
    }

    // endregion

    fun getOwnedProductIds(): Set<String> = ownedProductIds

    /**
     * Returns every line appended so far, since the buffer is never cleared.
     */
    fun getLog() = logBuffer.toString()

    fun queryProductDetails(
        productList: List<String>,
        productType: ProductType
    ): Single<Map<String, ProductDetailsWrapper>> {
        return ensureConnection().flatMap {
            // Any response other than OK from this feature check fails the query before
            // ProductQuery runs.
            val responseCode = billingClient.isFeatureSupported("fff").responseCode

            if (responseCode == BillingResponseCode.OK) {
                appendLog("Billing feature Support \n")
                ProductQuery().queryProductDetails(
                    billingClient,
                    iLogEvent,
                    productList,
                    productType
                )
            } else {
                Single.create<Map<String, ProductDetailsWrapper>> { emitter ->
                    emitter.onError(
                        IllegalStateException(
                            "Billing feature don't support because $responseCode"
                        )
                    )
                }
            }
        }
    }

    fun queryPurchases(productType: ProductType): Single<List<Purchase>> {
        // The query Single is cold like the launch Single, so the query starts only after
        // ensureConnection emits.
        val querySingle = Single.create<List<Purchase>> { emitter ->
            queryPurchasesAsync(productType, emitter)
        }.subscribeIoObserveIoSingle()

        return ensureConnection().flatMap { querySingle }
    }
}
