/*
 * An axis-aligned rectangle stored as a top-left corner plus a size, with edges and centre worked
 * out on each read. Its helpers intersect, split, scale and normalize; normalizing divides by a
 * total size so the full layout maps to 0..1, which the rectSlot check in GridCreationScope tests
 * through isNormalized.
 */
package com.garviria.renrenex.grid.model

data class RectF(
    val x: Float = 0f,
    val y: Float = 0f,
    val size: SizeF,
) {
    companion object {
        /**
         * Position is divided by the total size; for example, x 200 in a total width of 800
         * becomes 0.25.
         */
        fun createNormalized(x: Float, y: Float, size: SizeF, totalSize: SizeF): RectF {
            return RectF(
                x = x / totalSize.width,
                y = y / totalSize.height,
                size = size.div(totalSize),
            )
        }
    }

    /**
     * Builds from edges; for example, (10, 20, 30, 50) gives x 10, y 20 and size 20 by 30.
     */
    constructor(left: Float, top: Float, right: Float, bottom: Float) : this(
        left,
        top,
        SizeF(right - left, bottom - top)
    )

    fun intersect(other: RectF): RectF? {
        val newLeft = maxOf(left, other.left)
        val newTop = maxOf(top, other.top)
        val newRight = minOf(right, other.right)
        val newBottom = minOf(bottom, other.bottom)

        // Strict comparison means rectangles that only share an edge give null.
        return if (newLeft < newRight && newTop < newBottom) {
            RectF(newLeft, newTop, newRight, newBottom)
        } else {
            // No intersection
            null
        }
    }

    val left get() = x
    val centerX get() = (x + (size.width / 2))
    val centerY get() = (y + (size.height / 2))
    val top get() = y
    val right get() = x + (size.width)
    val bottom get() = y + (size.height)
    val width get() = size.width
    val height get() = size.height

    /**
     * Cuts into equal strips along the longer side, and a square goes to the vertical branch. For
     * example, width 1 and height 0.5 with 2 gives two 0.5 by 0.5 rects at x 0 and 0.5. A count of
     * 0 gives an empty list.
     */
    fun divideByLongSide(numberOfRect: Int): List<RectF> {
        return if (width > height) {
            val width = width / numberOfRect
            (0 until numberOfRect).map {
                RectF(
                    x + (width * it),
                    y,
                    SizeF(width, height)
                )
            }
        } else {
            val height = height / numberOfRect
            (0 until numberOfRect).map {
                RectF(
                    x,
                    y + (height * it),
                    SizeF(width, height)
                )
            }
        }
    }

    fun scale(scaleX: Float, scaleY: Float): RectF {
        return RectF(
            x = x * scaleX,
            y = y * scaleY,
            size = size.scale(scaleX, scaleY)
        )
    }

    fun normalize(totalSize: SizeF): RectF {
        return createNormalized(x, y, size, totalSize)
    }

    /**
     * Only upper bounds are checked, so negative values pass, and so does x 0.8 with width 0.5,
     * whose right edge is 1.3.
     */
    fun isNormalized(): Boolean {
        return x <= 1 && y <= 1 && size.width <= 1 && size.height <= 1
    }
}
