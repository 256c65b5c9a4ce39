/*
 * A bundle backed by an AssetBundleInfo, which delegates most properties to that info. It always
 * reports itself as available and has an aspect ratio of -1. Its localized strings are the info's
 * extras values, read once at construction.
 */
package com.garviria.renrenex.bundle.model

class Bundle2(
    override val thumbnailUrl: String,
    private val assetBundleInfo: AssetBundleInfo,
    override val items: List<BundleItem>
) : BundleBase() {

    private val extras: Map<String, String>? = assetBundleInfo.extras?.values

    override val aspectRatio: Float get() = -1f

    /**
     * A bundle is free when it is flagged free, or when it is neither trial nor exclusive; for
     * example, a trial bundle that is not flagged free is not free.
     */
    fun isFree() =
        assetBundleInfo.isFree ||
            (!assetBundleInfo.isTrial && !assetBundleInfo.isExclusive)

    override val isTrial get() = assetBundleInfo.isTrial

    override val isExclusive get() = assetBundleInfo.isExclusive

    override val title get() = assetBundleInfo.title ?: ""

    override val backgroundInfo get() = assetBundleInfo.backgroundInfo

    override val productId get() = assetBundleInfo.productId

    override val priceInfo get() = assetBundleInfo.priceInfo

    override val displayTitle get() = assetBundleInfo.titleTranslatedString

    override val isAvailable get() = true

    fun getLocalizedStrings(): Map<String, String>? {
        return extras
    }
}
