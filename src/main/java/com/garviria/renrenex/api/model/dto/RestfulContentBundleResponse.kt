/*
 * Describes one content bundle as the server sends it: access mode, price, promotion, and optional
 * sticker and background item lists. It also acts as an ItemState. Those ItemState members are not
 * stored but computed on every read from price and accessType, so they change only when those two
 * fields do.
 */
package com.garviria.renrenex.api.model.dto

import com.google.gson.annotations.SerializedName
import app.itemstate.ItemState
import java.util.Locale

data class RestfulContentBundleResponse(
        @SerializedName("id")
        val id: Long = 0L,

        @SerializedName("product_id")
        val productId: String = "",

        @SerializedName("bundle_name")
        val bundleName: String = "",

        @SerializedName("title")
        override val title: String = "",

        @SerializedName("access_type")
        val accessType: AccessType = AccessType.Free,

        @SerializedName("background_color")
        val backgroundColor: String? = null,

        @SerializedName("thumb_url")
        val thumbnail: String = "",

        @SerializedName("price")
        val price: Float = 0f,

        @SerializedName("description")
        val description: String? = null,

        @SerializedName("is_new_bundle")
        val isNew: Boolean = false,

        @SerializedName("promotion_info")
        val promotionInfo: PromotionInfo? = null,

        @SerializedName("install_source_url")
        val installSourceUrl: String = "",

        @SerializedName("stickers")
        val restfulStickerBundles: List<RestfulStickerBundleItem>? = null,

        @SerializedName("backgrounds")
        val restfulBackgroundBundles: List<RestfulBackgroundBundleItem>? = null
) : ItemState {
    override val progress: Float get() = price

    override val isLoading: Boolean get() = accessType.isFree()

    /**
     * Lowercases with Locale.US so the SKU does not depend on the device locale, e.g. "Pack_A"
     * becomes "pack_a".
     */
    fun getSku(): String = productId.lowercase(Locale.US)

    /**
     * For PurchaseAndSubscription both isVisible and isSelected are true, while for Free only
     * isLoading is true.
     */
    override val isVisible: Boolean get() = accessType.isPurchase()

    override val isSelected: Boolean get() = accessType.isSubscription()
}
