/*
 * Integer rectangle with half-open bounds, where left and top are inside and right and bottom are
 * outside, so a zero width or height counts as empty.
 */
package com.garviria.common

data class CBRect(val left: Int, val top: Int, val right: Int, val bottom: Int)
{
    val area: Int get() = width * height
    val width: Int get() = right - left;
    val height: Int get() = bottom - top;

    fun isValid(): Boolean = left < right && top < bottom

    fun centerX() = (left + right) / 2
    fun centerY() = (top + bottom) / 2

    companion object {
        val NullRect = CBRect(0, 0, 0, 0)
    }

    fun contains(x: Int, y: Int) : Boolean
    {
        return left < right && top < bottom         // check for empty first
            && x >= left && x < right && y >= top && y < bottom
    }

    /**
     * Clips to the larger left/top and smaller right/bottom; (0,0,10,10) with (5,5,20,20) gives
     * (5,5,10,10), while rectangles touching only at an edge give null.
     */
    fun intersect(cbRectF2: CBRect): CBRect?
    {
        val left = Math.max(left, cbRectF2.left)
        val top = Math.max(top, cbRectF2.top)
        val right = Math.min(right, cbRectF2.right)
        val bottom = Math.min(bottom, cbRectF2.bottom)

        if (left < right && top < bottom) {
            return CBRect(left, top, right, bottom)
        }

        return null
    }

    fun isEmpty(): Boolean
    {
        return left >= right || top >= bottom
    }

    fun isOverlappedWith(cbRect: CBRect) : Boolean {
        return this.intersect(cbRect) != null
    }

    /**
     * Each edge is scaled, then truncated toward zero, so (1,1,3,3) by 0.5 becomes (0,0,1,1).
     */
    fun scale(scale: Float): CBRect {
        return CBRect((left * scale).toInt(), (top * scale).toInt(), (right * scale).toInt(), (bottom * scale).toInt());
    }

    /**
     * An invalid operand is ignored; if both are invalid, the result is the zero rectangle.
     */
    fun union(other: CBRect): CBRect {
        return if (this.isValid() && other.isValid())
            CBRect(Math.min(left, other.left), Math.min(top, other.top), Math.max(right, other.right), Math.max(bottom, other.bottom))
        else if (this.isValid())
            this.copy()
        else if (other.isValid())
            other.copy()
        else
            CBRect(0, 0, 0, 0)
    }
}
