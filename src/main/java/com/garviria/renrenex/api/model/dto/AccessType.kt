/*
 * Maps the access-mode strings in the JSON to four constants. Gson reads them through the adapter
 * named on the enum. The predicates split the modes so that the combined mode counts as both a
 * purchase and a subscription, and only Free counts as free.
 */
package com.garviria.renrenex.api.model.dto

import com.google.gson.annotations.JsonAdapter

@JsonAdapter(AccessTypeAdapter::class)
enum class AccessType(val stringVal: String) {

    Free("free"),
    Subscription("subscription"),
    Purchase("iap"),
    PurchaseAndSubscription("iap_and_subscription");

    fun isPurchase(): Boolean {
        return when (this) {
            Free -> false
            Subscription -> false
            Purchase -> true
            PurchaseAndSubscription -> true
        }
    }

    fun isSubscription(): Boolean {
        return when (this) {
            Free -> false
            Subscription -> true
            Purchase -> false
            PurchaseAndSubscription -> true
        }
    }

    fun isFree(): Boolean = this == Free
}
