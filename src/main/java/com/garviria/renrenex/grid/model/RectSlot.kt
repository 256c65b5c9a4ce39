package com.garviria.renrenex.grid.model

import kotlin.math.max
import kotlin.math.min

/**
 * Rectangle Slot
 */
data class RectSlot(
    override val normalizedBounds: RectF,
    override val layer: Int = 0,
    override val relatedPhotoId: Int? = null
) : Slot() {
    init {
        // Every RectSlot must already be in normalized coordinates, or this throws
        // IllegalStateException. Raw bounds go through createFromNonNormalizedBounds instead.
        check(normalizedBounds.isNormalized()) { "the bounds are not normalized" }
    }

    companion object {
        /**
         * Create a RectSlot from non-normalized bounds by normalizing the given [bounds] and construct
         * a RectSlot.
         *
         * @param bounds Non-normalized boundaries of a slot
         * @param layer Z-order of the slot
         * @param relatedPhotoId Suggesting related photo for this slot
         */
        fun createFromNonNormalizedBounds(
            bounds: RectF,
            layer: Int = 0,
            relatedPhotoId: Int? = null
        ): RectSlot {
            val normalizedBounds = bounds.normalize(NORMALIZE_SIZE)
            return RectSlot(normalizedBounds, layer, relatedPhotoId)
        }
    }

    /**
     * Merge horizontally with another slot. Notice this method shouldn't be called with
     * un-connected slot.
     */
    private fun mergeHorizontally(other: Slot): RectSlot {
        val from = normalizedBounds
        val to = other.normalizedBounds

        // Top and height are taken from this slot alone. That is only correct because
        // isConnectedHorizontally requires both slots to share top and bottom.
        val leftAxis = min(from.left, to.left)
        val rightAxis = max(from.right, to.right)
        val mergeWidth = rightAxis - leftAxis

        val mergedRect = RectF(
            x = leftAxis,
            y = from.top,
            size = SizeF(width = mergeWidth, height = from.height)
        )

        // The merged slot keeps this slot's layer and relatedPhotoId, and the other slot's values
        // are dropped.
        return RectSlot(mergedRect, layer, relatedPhotoId)
    }

    /**
     * Merge vertically with another slot. Notice this method shouldn't be called with
     * un-connected slot.
     */
    private fun mergeVertically(other: Slot): RectSlot {
        val from = normalizedBounds
        val to = other.normalizedBounds

        val topAxis = min(from.top, to.top)
        val bottomAxis = max(from.bottom, to.bottom)
        val mergeHeight = bottomAxis - topAxis

        val mergedRect = RectF(
            x = from.left,
            y = topAxis,
            size = SizeF(width = from.width, height = mergeHeight)
        )

        return RectSlot(mergedRect, layer, relatedPhotoId)
    }

    fun isConnectedHorizontally(other: Slot): Boolean {
        val from = normalizedBounds
        val to = other.normalizedBounds
        // This uses exact float equality. Both horizontal edges and the shared edge must match
        // exactly, so slots that almost touch are not connected.
        return from.top == to.top && from.bottom == to.bottom &&
                (from.right == to.left || from.left == to.right)
    }

    fun isConnectedVertically(other: Slot): Boolean {
        val from = normalizedBounds
        val to = other.normalizedBounds
        return from.left == to.left && from.right == to.right &&
                (from.bottom == to.top || from.top == to.bottom)
    }

    /**
     * Merge with another slot only when this slot and the given slot are connected
     * (either connected horizontally or vertically). Otherwise, return null
     */
    fun merge(other: Slot): RectSlot? {
        // Returns null for slots that overlap, are apart, or touch only at a corner.
        return when {
            isConnectedHorizontally(other) -> mergeHorizontally(other)
            isConnectedVertically(other) -> mergeVertically(other)
            else -> null
        }
    }
}
