/*
 * Turns a list of product ids into an RxJava Single of their Play Billing details, keyed by
 * product id. On each subscription, subscribeQuery wraps that subscription's emitter in a
 * ProductQueryListener and passes it to queryDetails, which sends one asynchronous details
 * request. The billing callback goes through onSkuDetailsResponse, which fills the map only on an
 * OK response. ProductQueryListener then turns the response code into success or error on the
 * emitter, and errors thrown while starting the request take its onError path.
 */
package billing.query

import logging.EventLogger
import ac.ProductDetailsWrapper
import ac.ProductType
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.QueryProductDetailsParams
import com.garviria.util.rxutil.subscribeIoObserveIoSingle
import io.reactivex.Single
import io.reactivex.SingleEmitter

/**
 * To query the basic product local information such as price and type (one time or subscription)
 */
class ProductQuery {

    /**
     * Nothing is sent until the Single is subscribed, and each subscription makes its own request
     * and its own result map.
     */
    fun queryProductDetails(
        billingClient: BillingClient,
        iLogEvent: EventLogger,
        productIdList: List<String>,
        cbProductType: ProductType
    ) =
        Single.create<Map<String, ProductDetailsWrapper>> { subscribeQuery(this, billingClient, productIdList, cbProductType, iLogEvent, it) }
            .subscribeIoObserveIoSingle()

    private fun queryDetails(
        billingClient: BillingClient,
        productIdList: List<String>,
        cbProductType: ProductType,
        listener: ProductListener
    ) {
        // Created per call and filled only inside the callback, so the listener receives it
        // already populated or, on a non-OK response, empty.
        val productMap = mutableMapOf<String, ProductDetailsWrapper>()

        val productDetailsParams = ArrayList<QueryProductDetailsParams.Product>()
        // Every id gets the same product type, so one query cannot mix one-time products and
        // subscriptions.
        productIdList.forEach {
            productDetailsParams.add(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(it)
                    .setProductType(cbProductType.skuType)
                    .build()
            )
        }
        val productsParams: QueryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(
                productDetailsParams
            ).build()

        // Only a throwable raised while starting the request is caught here; results, including
        // failed response codes, arrive later through the callback.
        try {
            billingClient.queryProductDetailsAsync(productsParams) { billingResult, skuDetailsList ->
                onSkuDetailsResponse(
                    listener,
                    productMap,
                    billingResult,
                    skuDetailsList
                )
            }
        } catch (e: Throwable) {
            listener.onError(e)
            return
        }
    }

    /**
     * Bridges listener callbacks to one SingleEmitter, with simpleName prefixed to each error
     * message.
     */
    class ProductQueryListener(
        private val emitter: SingleEmitter<Map<String, ProductDetailsWrapper>>,
        private val simpleName: String,
        private val logEvent: EventLogger
    ) : ProductListener {
        override fun onResult(
            billingResult: BillingResult,
            productMap: Map<String, ProductDetailsWrapper>
        ) {
            // OK succeeds even when some requested ids are missing from the map, so callers must
            // handle absent keys. The two service codes fail without logging; every other code is
            // logged and emitted, e.g. "ProductQuery Query sku detail failed: <debugMessage>,
            // <code>".
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.OK -> emitter.onSuccess(productMap)
                BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
                BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                    val missingProductException =
                        IllegalStateException(
                            simpleName +
                                " Query sku detail failed: ${billingResult.debugMessage}, ${billingResult.responseCode}"
                        )
                    emitter.onError(missingProductException)
                }
                else -> {
                    val missingProductException =
                        IllegalStateException(
                            simpleName +
                                " Query sku detail failed: ${billingResult.debugMessage}, ${billingResult.responseCode}"
                        )
                    logEvent.logError(missingProductException)
                    emitter.onError(missingProductException)
                }
            }
        }

        /**
         * A throwable without a message still concatenates, e.g. "ProductQuery null".
         */
        override fun onError(e: Throwable) {
            val missingProductException = IllegalStateException(simpleName + " " + e.message)
            logEvent.logError(missingProductException)
            emitter.onError(missingProductException)
        }
    }

    companion object {
        private fun subscribeQuery(
            query: ProductQuery,
            billingClient: BillingClient,
            productIdList: List<String>,
            cbProductType: ProductType,
            iLogEvent: EventLogger,
            it: SingleEmitter<Map<String, ProductDetailsWrapper>>
        ) {
            // ProductQuery is final, so this is always "ProductQuery".
            val simpleName = query.javaClass.simpleName
            query.queryDetails(
                billingClient,
                productIdList,
                cbProductType,
                ProductQueryListener(it, simpleName, iLogEvent)
            )
        }

        private fun onSkuDetailsResponse(
            listener: ProductListener,
            productMap: MutableMap<String, ProductDetailsWrapper>,
            billingResult: BillingResult,
            skuDetailsList: List<ProductDetails>
        ) {
            // A later product with the same productId overwrites an earlier one; the listener is
            // called even when the code is not OK, with the map left empty.
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                for (productDetails in skuDetailsList) {
                    productMap[productDetails.productId] = ProductDetailsWrapper(productDetails)
                }
            }
            listener.onResult(billingResult, productMap)
        }
    }
}
