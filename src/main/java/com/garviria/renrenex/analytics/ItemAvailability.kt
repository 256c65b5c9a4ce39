/*
 * Availability states of an item, each paired with the string logged as its event value.
 */
package com.garviria.renrenex.analytics

enum class ItemAvailability(val eventValue: String) {
    VipOnly("vip"),
    IapOnly("iap"),
    VipAndIap("vip and iap"),
    NON("unknown"),
    Free("free"),

    ReadyToDownload("ready to download"),
    Installed("installed"),
}
