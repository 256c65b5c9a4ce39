/*
 * Value type bundling the four flags that shape the sticker store list; equals and hashCode
 * compare all four.
 */
package com.garviria.renrenex.content.store.view.list.stickerbundle

class StickerBundleUiModel(
    val isLoadingMore: kotlin.Boolean,
    val enableVip: kotlin.Boolean,
    val enableSpace: kotlin.Boolean,
    val showServerMaintenance: kotlin.Boolean,
) {

    /**
     * Identity short-circuits first; an object of another type is never equal.
     */
    override fun equals(other: kotlin.Any?): kotlin.Boolean {
        if (this === other) return true
        if (other !is StickerBundleUiModel) return false

        if (isLoadingMore != other.isLoadingMore) return false
        if (enableVip != other.enableVip) return false
        if (enableSpace != other.enableSpace) return false
        return showServerMaintenance == other.showServerMaintenance
    }

    override fun hashCode(): kotlin.Int {
        // Each flag adds 1 or 0 after multiplying by 31; all true gives 1, 32, 993, 30784, and all
        // false gives 0.
        var result = if (isLoadingMore) 1 else 0
        result = 31 * result + (if (enableVip) 1 else 0)
        result = 31 * result + (if (enableSpace) 1 else 0)
        result = 31 * result + (if (showServerMaintenance) 1 else 0)
        return result
    }

    override fun toString(): kotlin.String {
        return "StickerBundleUIModel(isLoadingMore=$isLoadingMore, enableVip=$enableVip, enableSpace=$enableSpace" +
                ", showServerMaintenance=$showServerMaintenance)"
    }
}
