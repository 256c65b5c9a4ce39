package com.garviria.renrenex.bundle.model

import com.google.gson.annotations.SerializedName

/**
 * The info.json of an installed bundle directory (BundleLoader): the bundle's store facts and
 * its items. A file that cannot be read gives the empty default.
 */
class AssetBundleInfo(
    @SerializedName("product_id")
    val productId: String = "",
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("title_translated")
    val titleTranslatedString: String? = null,
    @SerializedName("is_free")
    val isFree: Boolean = false,
    @SerializedName("is_trial")
    val isTrial: Boolean = false,
    @SerializedName("is_exclusive")
    val isExclusive: Boolean = false,
    @SerializedName("price")
    val priceInfo: String? = null,
    @SerializedName("background_info")
    val backgroundInfo: BackgroundColorInfo? = null,
    @SerializedName("extras")
    val extras: Extras? = null,
    @SerializedName("items")
    val items: List<AssetBundleItem> = emptyList(),
) {
    /**
     * Extra strings of the bundle, such as its localized titles, by key.
     */
    class Extras(
        @SerializedName("values")
        val values: Map<String, String> = emptyMap(),
    )
}
