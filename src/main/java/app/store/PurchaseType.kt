/*
 * Classifies how store content is obtained and converts from the AccessType model.
 */
package app.store

import com.garviria.renrenex.api.model.dto.AccessType

enum class PurchaseType {
    Purchase, Subscription, PurchaseOrSubscription, Free;

    /**
     * Only Free is unpaid.
     */
    val isPaid: Boolean
        get() = when (this) {
            Purchase -> true
            Subscription -> true
            PurchaseOrSubscription -> true
            Free -> false
        }


    companion object {
        /**
         * The when has no else, so each AccessType value needs a branch here;
         * PurchaseAndSubscription becomes PurchaseOrSubscription, the only mapping whose name
         * changes.
         */
        fun from(accessType: AccessType): PurchaseType = when (accessType) {
            AccessType.Free -> PurchaseType.Free
            AccessType.Subscription -> PurchaseType.Subscription
            AccessType.Purchase -> PurchaseType.Purchase
            AccessType.PurchaseAndSubscription -> PurchaseType.PurchaseOrSubscription
        }
    }
}
