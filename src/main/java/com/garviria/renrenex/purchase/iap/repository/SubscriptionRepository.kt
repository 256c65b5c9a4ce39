package com.garviria.renrenex.purchase.iap.repository

import ac.SubscriptionBundleIds
import ac.SubscriptionFees
import io.reactivex.Single

/**
 * Subscription prices and product ids, each delivered as a Single.
 */
interface SubscriptionRepository {
    /**
     * Obtain the subscription fees.
     */
    val subscriptionFees: Single<SubscriptionFees>

    /**
     * Obtain the skus of subscription bundles.
     */
    val subscriptionSkus: Single<SubscriptionBundleIds>
}
