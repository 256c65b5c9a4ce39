/*
 * Holds the display data for one subscription plan: its product id, plan type and price strings,
 * with prices defaulting to empty. It also offers a factory for a placeholder annual entry.
 */
package com.garviria.renrenex.purchase.subscription

import com.garviria.renrenex.purchase.subscription.PcSubscription.PlanType

data class SubscriptionPlanUiModel(
    val productId: String,
    val plan: PlanType,
    val price: String = "",
    val introductoryPrice: String = ""
) {

    companion object {
        /**
         * Every placeholder shares the id "fake_id", so in a map keyed by product id a later
         * placeholder replaces an earlier one.
         */
        fun createFake(price: String, introductoryPrice: String = ""): SubscriptionPlanUiModel {
            return SubscriptionPlanUiModel(
                productId = "fake_id",
                plan = PlanType.Annually,
                price = price,
                introductoryPrice = introductoryPrice
            )
        }
    }

    override fun toString(): String =
        "SubscriptionPlanUIModel(productId=$productId, plan=$plan, price=$price, introductoryPrice=$introductoryPrice)"
}
