/*
 * Wraps a Play Billing ProductDetails to expose its id, title, display prices and the parameters
 * for launching a purchase flow. Reads depend on the product type: one-time purchases use the
 * one-time offer details, and subscriptions use the subscription offers. buildBillingFlowParams
 * picks its branch by matching the product's type string against the ProductType values.
 */
package ac

import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails
import com.garviria.renrenex.purchase.iap.repository.SubscriptionFee

class ProductDetailsWrapper(private val productDetails: ProductDetails) {
    /**
     * Only a literal ".00" suffix is removed, so "$4.00" becomes "$4" while "$4.50" is unchanged.
     */
    private fun trimTrailingZeros(price: String): String =
        price.removeSuffix(".00")

    val formattedPrice: String get() {
        // Subscriptions have no one-time offer, so for them this yields an empty string.
        val price: String = productDetails.oneTimePurchaseOfferDetails?.formattedPrice ?: ""
        return trimTrailingZeros(price)
    }

    /**
     * Returns micros rather than units, so 4.99 comes back as 4990000. Subscriptions read the
     * first phase of the first offer, and any missing piece gives 0.
     */
    fun getPrice(productType: ProductType): Float {
        return if (productType == ProductType.Purchase) {
            productDetails.oneTimePurchaseOfferDetails?.priceAmountMicros?.toFloat()
        } else {
            productDetails.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()?.priceAmountMicros?.toFloat()
        } ?: 0F
    }

    val productId: String get() = productDetails.productId

    val displayName: String get() = productDetails.title

    fun buildBillingFlowParams(): BillingFlowParams {
        val productDetailsParamsList = mutableListOf<BillingFlowParams.ProductDetailsParams>()
        when (productDetails.productType) {
            ProductType.Purchase.skuType -> {
                productDetailsParamsList.add(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .build()
                )
            }
            ProductType.Subscription.skuType -> {
                // A subscription flow needs the first offer's token; without one, no purchase
                // parameters can be built and this throws.
                val offerToken =
                    productDetails.subscriptionOfferDetails?.firstOrNull()?.offerToken ?: throw IllegalStateException("subscription token null")
                productDetailsParamsList.add(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .setOfferToken(offerToken)
                                .build()

                )
            }
            else -> throw IllegalStateException("Unrecognized product type")
        }
        return BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build()
    }

    fun buildPriceInfo(): SubscriptionFee {
        // Each step replaces the accumulator, so only the last pricing phase of the last offer
        // survives. An empty offer list leaves "" and gives an empty fee.
        return productDetails.subscriptionOfferDetails?.fold("") { acc, detail ->
            detail.pricingPhases.pricingPhaseList.fold(acc) { acc, origin ->
                origin.formattedPrice
            }
        }?.let {
            val formatedPrice = trimTrailingZeros(it)
            val price = trimTrailingZeros("")
            return SubscriptionFee(formatedPrice, price)
        } ?: run {
            SubscriptionFee("", "")
        }
    }
}
