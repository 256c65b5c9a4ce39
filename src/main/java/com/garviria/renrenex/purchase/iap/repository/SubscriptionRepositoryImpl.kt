/*
 * Supplies fee strings and bundle SKUs for three fixed subscription products. Fees are the
 * hardcoded defaults when offline, come from feeCache once all three SKUs are cached, and
 * otherwise come from a purchaseRepository query that fills the cache. If the query fails or
 * leaves out any of the three SKUs, the error is logged and the defaults are returned.
 */
package com.garviria.renrenex.purchase.iap.repository

import ac.SubscriptionBundleIds
import ac.SubscriptionFees
import com.garviria.util.rxutil.subscribeIoSingle
import connectivity.NetworkState
import logging.EventLogger
import io.reactivex.Single
import java.util.Collections

class SubscriptionRepositoryImpl(
    private val phoneStatusRepository: NetworkState,
    private val purchaseRepository: PurchaseRepository,
    private val iLogEvent: EventLogger
) : SubscriptionRepository {
    private companion object {
        private const val MONTHLY_PRODUCT_SKU = "com.garviria.renrenex.subscription.monthly"
        private const val ANNUAL_PRODUCT_SKU = "com.garviria.renrenex.subscription.annual"
        private const val MONTHLY_TIMES12_PRODUCT_SKU = "com.garviria.renrenex.subscription.monthlytimes12"
    }

    /**
     * Returned offline and whenever the query fails or lacks a product.
     */
    private val defaultFees = SubscriptionFees(
        monthlyFee = "$4.99",
        monthlyIntroductoryFee = "$4.99",
        annualFee = "$35.99",
        originalAnnualFee = "$59.88"
    )
    /**
     * Synchronized because it is filled inside the query's map callback and read from the getter,
     * which may run on different threads.
     */
    private val feeCache: MutableMap<String, SubscriptionFee> = Collections.synchronizedMap(HashMap())

    override val subscriptionFees: Single<SubscriptionFees>
        get() {
            // The getter runs on every access, so connectivity and the cache are rechecked each
            // time.
            if (!phoneStatusRepository.isConnected()) {
                return Single.just(defaultFees)
            }

            val productSkus: List<String> = listOf(MONTHLY_PRODUCT_SKU, ANNUAL_PRODUCT_SKU, MONTHLY_TIMES12_PRODUCT_SKU)

            // Use cached data if possible.
            if (feeCache.keys.containsAll(productSkus)) {
                // containsAll above ensures each key is present, so these lookups are non-null.
                val monthlyFee = feeCache[MONTHLY_PRODUCT_SKU]!!
                val annualFee = feeCache[ANNUAL_PRODUCT_SKU]!!
                val monthlyTimes12Fee = feeCache[MONTHLY_TIMES12_PRODUCT_SKU]!!
                return Single.just(
                    SubscriptionFees(
                        monthlyFee = monthlyFee.price,
                        monthlyIntroductoryFee = monthlyFee.introductoryPrice,
                        annualFee = annualFee.price,
                        originalAnnualFee = monthlyTimes12Fee.price
                    )
                )
            }

            return purchaseRepository.querySubscriptionFees(productSkus)
                .subscribeIoSingle()
                .map { fees ->
                    feeCache.putAll(fees)
                    // Results were cached before these checks, so a partial result is kept while
                    // later calls keep querying until all three SKUs are cached; error() throws,
                    // and onErrorReturn turns that into the defaults.
                    val monthlyPair = fees[MONTHLY_PRODUCT_SKU]
                        ?: error("no matching subscription product: $MONTHLY_PRODUCT_SKU")
                    val monthlyIntroPair = fees[MONTHLY_PRODUCT_SKU]
                        ?: error("no matching subscription product: $MONTHLY_PRODUCT_SKU")
                    val annualPair = fees[ANNUAL_PRODUCT_SKU]
                        ?: error("no matching subscription product: $ANNUAL_PRODUCT_SKU")
                    val timesPair = fees[MONTHLY_TIMES12_PRODUCT_SKU]
                        ?: error("no matching subscription product: $MONTHLY_TIMES12_PRODUCT_SKU")
                    // The original annual fee is the monthlytimes12 product's price, not a
                    // computed twelve-times value.
                    SubscriptionFees(
                        monthlyFee = monthlyPair.price,
                        monthlyIntroductoryFee = monthlyIntroPair.introductoryPrice,
                        annualFee = annualPair.price,
                        originalAnnualFee = timesPair.price
                    )
                }
                .onErrorReturn {
                    iLogEvent.logError(IAPError("failed to get subscription fees", it))
                    defaultFees
                }
        }

    /**
     * Only the monthly and annual SKUs are exposed; the monthlytimes12 SKU serves only fee
     * lookups.
     */
    override val subscriptionSkus: Single<SubscriptionBundleIds>
        get() = Single.fromCallable {
            SubscriptionBundleIds(MONTHLY_PRODUCT_SKU, ANNUAL_PRODUCT_SKU)
        }
}
