package app.store

/**
 * Data class for in-app sticker item.
 */
data class StickerItem(
    val storeBundleItem: StoreBundleItem,
    val productId: String?,
    val purchaseMethod: PurchaseType,
    val id: Long,
)
