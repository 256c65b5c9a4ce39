/*
 * Collects slots in call order inside the grid builder. build returns the accumulated list itself
 * rather than a copy, so it should be called once all slot calls are done.
 */
package com.garviria.renrenex.grid.model

class GridCreationScope {
    private val slots = mutableListOf<Slot>()
    fun svgSlot(
        bounds: RectF,
        path: String,
        layer: Int = 0,
        fillMode: Boolean = false,
        relatedPhotoId: Int? = null
    ) {
        slots.add(SvgSlot.createFromNonNormalizedBounds(bounds, path, fillMode, layer, relatedPhotoId))
    }

    fun svgSlot(
        path: String,
        layer: Int = 0,
        fillMode: Boolean = false,
        relatedPhotoId: Int? = null
    ) {
        slots.add(SvgSlot(path, fillMode, layer, relatedPhotoId))
    }

    fun rectSlot(
        bounds: RectF,
        layer: Int = 0,
        relatedPhotoId: Int? = null,
        requireExtraNormalize: Boolean = true
    ) {
        // The flag must match how the bounds look: bounds that seem normalized must pass false and
        // others true. For example, (0.2, 0.2) with size 0.5 by 0.5 and the default true throws
        // IllegalArgumentException.
        require(
            if (bounds.isNormalized()) {
                !requireExtraNormalize
            } else {
                requireExtraNormalize
            }
        ) {
            if (requireExtraNormalize) {
                "the bounds seem normalized already. please check."
            } else {
                "the bounds seem not normalized. please check."
            }
        }

        // Raw bounds go through the normalizing factory, and already normalized ones are stored as
        // given.
        val slot = if (requireExtraNormalize) {
            RectSlot.createFromNonNormalizedBounds(bounds, layer, relatedPhotoId)
        } else {
            RectSlot(bounds, layer, relatedPhotoId)
        }

        slots.add(slot)
    }

    /**
     * A rectangle slot from normalized position and size.
     */
    fun rect(x: Float, y: Float, w: Float, h: Float) {
        // Always declares the bounds normalized, so any value above 1 fails the check in rectSlot.
        rectSlot(RectF(x, y, SizeF(w, h)), requireExtraNormalize = false)
    }

    fun build(): List<Slot> {
        return slots
    }
}
