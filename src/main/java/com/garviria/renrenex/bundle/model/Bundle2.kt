package com.garviria.renrenex.bundle.model

class Bundle2(
    private val thumbnailUrl: String,
    private val assetBundleInfo: AssetBundleInfo,
    private val items: List<BundleItem>
) : BundleBase() {

    /**
     * Read once at construction. Null when assetBundleInfo has no extras.
     */
    private val extras: Map<String, String>? = assetBundleInfo.extras?.values

    override fun getAspectRatio(): Float = -1f

    /**
     * A bundle marked free is always free. Otherwise it is free only when it is neither trial nor
     * exclusive, so a trial bundle not marked free is not free.
     */
    fun isFree() =
        assetBundleInfo.isFree ||
            (!assetBundleInfo.isTrial && !assetBundleInfo.isExclusive)

    override fun isTrial() = assetBundleInfo.isTrial

    override fun isExclusive() = assetBundleInfo.isExclusive

    override fun getTitle() = assetBundleInfo.title ?: ""

    override fun getItems() = items

    override fun getBackgroundInfo() = assetBundleInfo.backgroundInfo

    override fun getProductId() = assetBundleInfo.productId

    override fun getPriceInfo() = assetBundleInfo.priceInfo

    override fun getThumbnailUrl() = thumbnailUrl

    override fun getDisplayTitle() = assetBundleInfo.titleTranslatedString

    override fun isAvailable() = true

    fun getLocalizedStrings(): Map<String, String>? {
        return extras
    }
}
