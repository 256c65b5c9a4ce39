/*
 * Receives a product-details query's billing result with its product map, or a thrown error.
 */
package billing.query

import ac.ProductDetailsWrapper
import com.android.billingclient.api.BillingResult

interface ProductListener {
    fun onResult(
        billingResult: BillingResult,
        productMap: Map<String, ProductDetailsWrapper>
    )

    fun onError(e: Throwable)
}
