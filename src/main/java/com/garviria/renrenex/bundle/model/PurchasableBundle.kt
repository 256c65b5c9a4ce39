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
    override val productId: String = "",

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

    @SerializedName("title")
    val name: String = "",

    @SerializedName("description")
    val description: String? = null,

    @SerializedName("thumb_url")
    override val thumbnailUrl: String = "",

    @SerializedName("install_source_url")
    val installSourceUrl: String = "",
) : BundleBase(), ItemState {
    override val title: String get() = productId

    /** The store's display name; title stays the product id (the store SKU). */
    override val displayTitle: String get() = name

    /** Its items come with the bundle archive, once downloaded. */
    override val items: List<BundleItem> get() = emptyList()

    override val aspectRatio: Float get() = -1f

    override val isTrial: Boolean get() = false

    override val isExclusive: Boolean get() = false

    override val backgroundInfo: BackgroundColorInfo? get() = null

    override val priceInfo: String? get() = null

    /** Not usable until it is downloaded and installed. */
    override val isAvailable: Boolean get() = false

    override val progress: Float get() = price

    override val isLoading: Boolean get() = isFree

    override val isVisible: Boolean get() = isPurchasable

    override val isSelected: Boolean get() = isSubscribable
}
