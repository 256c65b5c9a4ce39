package com.garviria.renrenex.grid.model

/**
 * A Slot defines the bounding box and the image size of a photo slot displayed in
 * the collage. It is composed of not only width and height but also the shape of the slot.
 */
abstract class Slot {
    abstract val normalizedBounds: RectF
    abstract val layer: Int
    abstract val relatedPhotoId: Int?

    companion object {
        const val NORMALIZE_SIZE_WIDTH = 640f
        // Square reference size that createFromNonNormalizedBounds and the SvgSlot path
        // constructor normalize against.
        val NORMALIZE_SIZE = SizeF(
            width = NORMALIZE_SIZE_WIDTH,
            height = NORMALIZE_SIZE_WIDTH
        )
    }
}
