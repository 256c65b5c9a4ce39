/*
 * Turns one decoded slot into a model Slot. The rect pairs become position and size, each snapped
 * onto the 640-unit layout edges or rounded to three decimals; a non-empty path yields an SvgSlot
 * carrying the grid's isFilled flag, otherwise a RectSlot.
 */
package com.garviria.renrenex.grid.util

import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.RectSlot
import com.garviria.renrenex.grid.model.SizeF
import com.garviria.renrenex.grid.model.Slot
import com.garviria.renrenex.grid.model.SvgSlot
import kotlin.math.round
import kotlinx.serialization.Serializable

@Serializable
internal data class JsonSlot(
    val rect: List<List<Float>>,
    val path: String? = ""
){
    fun toSlot(isFilled: Boolean): Slot {
        return if (!path.isNullOrEmpty()) {
            SvgSlot.createFromNonNormalizedBounds(bound, path, isFilled)
        } else {
            RectSlot.createFromNonNormalizedBounds(bound)
        }
    }


    private val bound: RectF
        get() {
            // rect[0] holds x and y and rect[1] holds width and height; fewer than two pairs or
            // values throws IndexOutOfBoundsException.
            val x = alignBorderFloating(rect[0][0])
            val y = alignBorderFloating(rect[0][1])
            val width = alignBorderFloating(rect[1][0])
            val height = alignBorderFloating(rect[1][1])
            return RectF(x, y, SizeF(width, height))
        }

    companion object {
        private const val LAYOUT_SIZE = 640f


        // Snaps positions within one unit of the layout edges onto the edges.
        private fun alignBorderFloating(position: Float): Float {
            // Width and height pass through here too, so 639.5 becomes 640 and 0.4 becomes 0.
            return if (position < 1) {
                0f
            } else if (position > LAYOUT_SIZE - 1) {
                LAYOUT_SIZE
            } else {
                roundFloating(position)
            }
        }

        private fun roundFloating(position: Float): Float {
            // Example: 213.3335 times 1000 rounds to 213333, giving about 213.333.
            return round(position * 1000) / 1000f
        }
    }
}
