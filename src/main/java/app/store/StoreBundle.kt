/*
 * Models a store bundle's listing data and derives purchase, install and analytics flags from it.
 * Both purchase flags read purchaseMethod, and PurchaseOrSubscription makes both of them true.
 * Equality and hashing look only at productId, productType and isInstalled, so two bundles that
 * differ in price, title or items still compare equal.
 */
package app.store

import com.garviria.renrenex.analytics.ItemAvailability
import com.garviria.renrenex.bundle.model.BundleType

data class StoreBundle(
    val productId: String,
    val productType: BundleType,
    val title: String,
    val description: String,
    val thumbnailUrl: String,
    val promotion: Promotion?,
    val price: Price,
    val productSku: String?,
    val isNew: Boolean,
    val purchaseMethod: PurchaseType,
    val isInstalled: Boolean,
    val items: List<StoreBundleItem>,
    val backgroundColor: Int
) {
    val isFree: Boolean get() = price.isFree

    val isNotInstalled: Boolean get() = !isInstalled

    val isPurchasable: Boolean
        get() = when (purchaseMethod) {
            PurchaseType.Purchase, PurchaseType.PurchaseOrSubscription -> true
            else -> false
        }

    val isSubscribable: Boolean
        get() = when (purchaseMethod) {
            PurchaseType.Subscription, PurchaseType.PurchaseOrSubscription -> true
            else -> false
        }

    val analyticsLabel: String
        get() {
            // The first match wins. An installed bundle reports Installed even if it is paid, and
            // a free bundle that is not installed reports Free whatever its purchase method. NON
            // is left for any other purchase type.
            val availability = when {
                isInstalled -> ItemAvailability.Installed
                price.isFree -> ItemAvailability.Free
                purchaseMethod == PurchaseType.Purchase -> ItemAvailability.IapOnly
                purchaseMethod == PurchaseType.PurchaseOrSubscription -> ItemAvailability.VipAndIap
                purchaseMethod == PurchaseType.Subscription -> ItemAvailability.VipOnly
                else -> ItemAvailability.NON
            }
            return availability.eventValue
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as StoreBundle

        if (productId != other.productId) return false
        if (productType != other.productType) return false
        return isInstalled == other.isInstalled
    }

    /**
     * Hashes the same three fields that equals compares, so bundles that are equal also hash
     * alike.
     */
    override fun hashCode(): Int {
        var result = productId.hashCode()
        result = 31 * result + productType.hashCode()
        result = 31 * result + isInstalled.hashCode()
        return result
    }


}
