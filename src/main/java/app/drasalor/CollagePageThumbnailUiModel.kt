/*
 * Immutable thumbnail data for one collage page, with its position and selection flag.
 */
package app.drasalor

import com.garviria.common.CBSizeF

data class CollagePageThumbnailUiModel(
    val index: Int,
    val pageId: String,
    val imagePath: String,
    val size: CBSizeF,
    val selected: Boolean,
)
