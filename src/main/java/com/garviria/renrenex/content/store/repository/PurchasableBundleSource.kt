package com.garviria.renrenex.content.store.repository

import com.garviria.renrenex.bundle.model.PurchasableBundle
import io.reactivex.Single

/**
 * Source for getting a concrete [PurchasableBundle] by product id.
 */
fun interface PurchasableBundleSource {
    /**
     * Retrieves a [PurchasableBundle] using only its product id.
     */
    fun getBundle(productId: String): Single<PurchasableBundle>
}
