package com.garviria.renrenex.purchase.iap.repository

import app.itemstate.ItemState
import com.garviria.renrenex.bundle.model.PurchasableBundle
import io.reactivex.Single

/**
 * Store price lookups for one-time bundles and subscriptions, returned as display strings.
 */
interface PurchaseRepository {
    /**
     * Query price info for bundles, the corresponding bundle price will be returned.
     */
    fun queryPrices(bundles: List<ItemState>): Single<List<String>>

    /**
     * Query price info for one bundle.
     */
    fun queryPrice(bundle: PurchasableBundle): Single<String>

    /**
     * Query subscription fees.
     */
    fun querySubscriptionFees(skuList: List<String>): Single<Map<String, SubscriptionFee>>
}
