/*
 * Immutable display data for one collage page: id, image path and size.
 */
package app.drasalor

import com.garviria.common.CBSizeF

data class CollagePageUiModel(
    val pageId: String,
    val imagePath: String,
    val size: CBSizeF,
)
