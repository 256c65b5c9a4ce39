/*
 * Immutable model of a Play Store subscription purchase built from its purchase JSON. Parsing
 * derives the plan from the product SKU and keeps the raw JSON unchanged in originalJson.
 */
package com.garviria.renrenex.purchase.subscription

import org.json.JSONObject

data class PcSubscription(
    val orderId: String,
    val productSku: String,
    val purchaseTime: Long,
    val isAutoRenew: Boolean,
    val isAcknowledged: Boolean,
    val plan: PlanType,
    val originalJson: String
) {
    @Suppress("unused")
    enum class PlanType {
        Monthly,
        Annually
    }

    companion object {
        fun parse(purchaseJson: String): PcSubscription {
            // The JSONObject getters below throw JSONException when a key is missing or has the
            // wrong type, so parse fails as a whole.
            val obj = JSONObject(purchaseJson)
            val orderId = obj.getString("orderId")
            val productSku = obj.getString("productId")
            val purchaseTime = obj.getLong("purchaseTime")
            val autoRenewing = obj.getBoolean("autoRenewing")
            val acknowledged = obj.getBoolean("acknowledged")
            // Checks run in order, so a SKU containing both words is Monthly. For example,
            // "pro_monthly" gives Monthly, "pro_annual_v2" gives Annually, and "pro_weekly" throws
            // IllegalArgumentException.
            val plan = when {
                productSku.contains("monthly") -> PlanType.Monthly
                productSku.contains("annual") -> PlanType.Annually
                else -> throw IllegalArgumentException("Unknown plan for product Sku: $productSku")
            }
            return PcSubscription(
                orderId, productSku, purchaseTime, autoRenewing, acknowledged, plan, purchaseJson
            )
        }
    }
}
