package com.garviria.renrenex.bundle.model

import app.itemstate.ItemState
import com.google.gson.annotations.SerializedName

/**
 * A store bundle that can be bought, read with Gson from the store's bundle JSON. Like
 * RestfulContentBundleResponse, its ItemState getters carry the store fields: title is the product
 * id (the store SKU), progress the price, loading means free, visible means purchasable, selected
 * means subscribable.
 */
class PurchasableBundle(
    @SerializedName("product_id")
    val productId: String = "",

    @SerializedName("type")
    val type: String = "",

    @SerializedName("is_new_bundle")
    val isNew: Boolean = false,

    @SerializedName("price")
    val price: Float = 0f,

    @SerializedName("is_free")
    val isFree: Boolean = false,

    @SerializedName("is_purchasable")
    val isPurchasable: Boolean = false,

    @SerializedName("is_subscribable")
    val isSubscribable: Boolean = false,
) : ItemState {
    override val title: String get() = productId

    override val progress: Float get() = price

    override val isLoading: Boolean get() = isFree

    override val isVisible: Boolean get() = isPurchasable

    override val isSelected: Boolean get() = isSubscribable
}
