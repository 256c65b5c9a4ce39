/*
 * Holds a subscription's regular price and introductory price as strings.
 */
package com.garviria.renrenex.purchase.iap.repository

data class SubscriptionFee(val price: String, val introductoryPrice: String)
