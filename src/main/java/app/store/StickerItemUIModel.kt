/*
 * Pairs a sticker item with its crown and checked display flags.
 */
package app.store

data class StickerItemUIModel(
    val stickerItem: StickerItem,
    val showVipCrown: Boolean,
    val isChecked: Boolean,
)
