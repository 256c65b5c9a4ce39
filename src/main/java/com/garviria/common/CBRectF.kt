/*
 * Immutable axis-aligned float rectangle held as left, top, right and bottom edges, where each
 * transform returns a new instance. Width, height and center are read from the edges, and offsets
 * and scales produce shifted or resized copies. intersectRect and union combine two rects, and
 * contains and containsRect test points and overlap. toRounded converts to CBRoundedRectF only
 * after checking that class's radius limit.
 */
package com.garviria.common

data class CBRectF(
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float
) {

    constructor(left: Float, top: Float, size: CBSizeF): this(
        left = left,
        top = top,
        right = size.width + left,
        bottom = size.height + top,
    )

    /**
     * Centers the box on the point; e.g. center (5, 5) with width 4 and height 2 gives (3, 4, 7,
     * 6).
     */
    constructor(center: CBPointF, width: Float, height: Float): this(
        left = center.x - width / 2,
        top = center.y - height / 2,
        right = center.x + width / 2,
        bottom = center.y + height / 2
    )

    val width: Float
        get() = right - left

    val height: Float
        get() = bottom - top

    val size: CBSizeF = CBSizeF(width, height)

    val area: Float
        get() = width * height

    val aspectRatio: Float
        get() = width / height

    val center: CBPointF
        get() = CBPointF(
            centerX(),
            centerY()
        )

    fun offset(dx: Float, dy: Float) =
        CBRectF(
            left = left + dx,
            top = top + dy,
            right = right + dx,
            bottom = bottom + dy
        )

    /**
     * Multiplies every edge, so scaling is about the origin and moves the rect unless it touches
     * it; (2, 2, 4, 4) scaled by 2 becomes (4, 4, 8, 8).
     */
    fun scale(scale: Float) =
        CBRectF(
            left = left * scale,
            top = top * scale,
            right = right * scale,
            bottom = bottom * scale
        )

    fun offset(point: CBPointF) = this.offset(point.x, point.y)

    fun scale(size: CBSizeF) =
        CBRectF(
            left = left * size.width,
            top = top * size.height,
            right = right * size.width,
            bottom = bottom * size.height
        )

    fun centerX() = (left + right) * 0.5f

    fun centerY() = (top + bottom) * 0.5f

    fun contains(x: Float, y: Float) =
        left < right && top < bottom // check for empty first
                && x >= left && x < right && y >= top && y < bottom

    /**
     * Returns the fraction of other's area lying inside this rect; with this (0, 0, 10, 10) and
     * other (5, 0, 15, 10) the overlap (5, 0, 10, 10) gives 50 / 100 = 0.5, and no overlap gives
     * 0.
     */
    fun containsRect(other: CBRectF): Float {
        val intersection = this.intersectRect(other)
        return if (intersection == null) {
            0f
        } else {
            intersection.area / other.area
        }
    }

    /**
     * True only when both sides are exactly zero, whereas isEmpty also counts a single zero or
     * negative side, so a 0 by 5 rect is isEmpty but not empty.
     */
    fun empty() =
        this.width == 0f && this.height == 0f


    fun inset(
        dx: Float,
        dy: Float
    ): CBRectF {
        // Downsize RectF without rounding to whole value
        val left = left + dx
        val top = top + dy
        val right = right - dx
        val bottom = bottom - dy
        return CBRectF(
            left = left,
            top = top,
            right = right,
            bottom = bottom
        )
    }

    /**
     * Overlap is the max of the near edges and the min of the far edges; rects that only touch or
     * miss give null, not a zero-size rect.
     */
    fun intersectRect(cbRectF2: CBRectF): CBRectF? {
        val left = kotlin.math.max(left, cbRectF2.left)
        val top = kotlin.math.max(top, cbRectF2.top)
        val right = kotlin.math.min(right, cbRectF2.right)
        val bottom = kotlin.math.min(bottom, cbRectF2.bottom)
        return if (left < right && top < bottom) {
            CBRectF(
                left = left,
                top = top,
                right = right,
                bottom = bottom
            )
        } else null
    }

    fun isEmpty() = left >= right || top >= bottom

    /**
     * Scales the rect by the given scale around the reference point,
     * which keeps its position.
     */
    fun scaleAround(referencePoint: CBPointF, scale: Float) =
        // scale from (0, 0), then shift back so the reference point stays fixed

        (this * scale).offset(
            referencePoint.x - (referencePoint.x * scale),
            referencePoint.y - (referencePoint.y * scale)
        )


    operator fun times(scale: Float) = scale(scale)

    /**
     * Returns null in the case where CBRoundedRectF's init would throw; a 10 by 6 rect accepts
     * radius 3 but not 3.5.
     */
    fun toRounded(cornerRadius: Float): CBRoundedRectF? =
        if (cornerRadius * 2 > kotlin.math.min(width, height)) {
            null
        } else {
            CBRoundedRectF(
                left = left,
                top = top,
                right = right,
                bottom = bottom,
                cornerRadius = cornerRadius,
            )
        }

    /**
     * Bounding box of both, with no skipping of empty rects: a union with EMPTY stretches the
     * result to include the origin.
     */
    fun union(other: CBRectF): CBRectF =
        CBRectF(
            left = kotlin.math.min(left, other.left),
            top = kotlin.math.min(top, other.top),
            right = kotlin.math.max(right, other.right),
            bottom = kotlin.math.max(bottom, other.bottom),
        )

    fun unionRect(cbRectF2: CBRectF): CBRectF =
        CBRectF(
            left = kotlin.math.min(left, cbRectF2.left),
            top = kotlin.math.min(top, cbRectF2.top),
            right = kotlin.math.max(right, cbRectF2.right),
            bottom = kotlin.math.max(bottom, cbRectF2.bottom)
        )


    companion object {
        val EMPTY = CBRectF(0f, 0f, 0f, 0f)

        // Folds pairwise via union; a single element comes back unchanged and an empty collection
        // throws.
        fun union(rects: Collection<CBRectF>): CBRectF {
            val iterator = rects.iterator()
            if (!iterator.hasNext()) {
                throw UnsupportedOperationException("Empty collection can't be reduced.")
            } else {
                var accumulator = iterator.next()
                while (iterator.hasNext()) {
                    accumulator = accumulator.union(iterator.next())
                }
                return accumulator
            }
        }
    }
}
