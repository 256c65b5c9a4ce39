package com.garviria.renrenex.bundle.model

/**
 * A sticker or background bundle as the app shows it: its product, title, cover and items.
 * Bundle2 is the one read from an installed bundle directory.
 */
abstract class BundleBase {

    /** -1 when the bundle has no fixed aspect ratio. */
    abstract val aspectRatio: Float

    abstract val isTrial: Boolean

    abstract val isExclusive: Boolean

    abstract val title: String

    abstract val items: List<BundleItem>

    abstract val backgroundInfo: BackgroundColorInfo?

    abstract val productId: String

    abstract val priceInfo: String?

    abstract val thumbnailUrl: String

    abstract val displayTitle: String?

    abstract val isAvailable: Boolean
}
