/*
 * Pairs the matched sticker items with the total count shown in the results title.
 */
package com.garviria.renrenex.content.store.view.search.individualsticker

import app.store.StickerItemUIModel

data class IndividualStickerResult(
    val result: List<StickerItemUIModel>,
    val totalSize: Int,
)
