/*
 * Supplies a fixed set of ready-made layouts for the case where no photos are present. Two tables
 * are built with the algorithm/grid/rect builder when the object is constructed. The "svg" table
 * holds inset and mixed-size layouts, and the "designer" table holds plain row and column splits.
 * Every rect gives x, y, width and height as fractions in the 0..1 range rather than pixels.
 * generate returns both tables joined when the photo list is empty and an empty list otherwise, so
 * this generator contributes nothing once any photo is present.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.algorithm.GridGenerator
import com.garviria.renrenex.grid.model.Grid
import com.garviria.renrenex.grid.model.PhotoWithIndex
import com.garviria.renrenex.grid.model.SizeF
import com.garviria.renrenex.grid.model.algorithm

/**
 * Both layout tables are vals filled during construction, and generate only reads them, so
 * repeated calls hand back the same layouts.
 */
class EmptyPhotoGenerator : GridGenerator {

    /**
     * Private, unlike the designer table below; each grid here carries a KDoc that repeats the
     * numbers its rect calls use.
     */
    private val optionsFromSvgGenerator =
        algorithm("svg") {
            // A single tile inset by an equal margin on every side: 0.10625 + 0.7875 + 0.10625 =
            // 1.0 both across and down, leaving a centred border.
            grid("grid in square") {
                /**
                 * ```
                 * x:0.10625 y:0.10625 width:0.7875 height:0.7875
                 * ```
                 */
                rect(
                    x = 0.10625f,
                    y = 0.10625f,
                    w = 0.7875f,
                    h = 0.7875f
                )
            }

            // A single full-height tile centred horizontally: the left margin of 0.15625 plus the
            // width of 0.6875 ends at 0.84375, which leaves the same 0.15625 on the right.
            grid("grid in center") {
                /**
                 * ```
                 * x:0.15625 y:0.0 width:0.6875 height:1.0
                 * ```
                 */
                rect(
                    x = 0.15625f,
                    y = 0.0f,
                    w = 0.6875f,
                    h = 1.0f
                )
            }

            // Laid out on three columns and three rows of 0.3328125 each; the fourth rect is the
            // large tile, and its side of 0.665625 is exactly 2 × 0.3328125, so it spans two
            // columns and two rows.
            grid("6-6") {
                /**
                 * ```
                 * x:0.0 y:0.0 width:0.3328125 height:0.3328125
                 * x:0.3328125 y:0.0 width:0.3328125 height:0.3328125
                 * x:0.665625 y:0.0 width:0.3328125 height:0.3328125
                 * x:0.0 y:0.3328125 width:0.665625 height:0.665625
                 * x:0.665625 y:0.3328125 width:0.3328125 height:0.3328125
                 * x:0.665625 y:0.665625 width:0.3328125 height:0.3328125
                 * ```
                 */
                rect(
                    x = 0.0f,
                    y = 0.0f,
                    w = 0.3328125f,
                    h = 0.3328125f
                )
                rect(
                    x = 0.3328125f,
                    y = 0.0f,
                    w = 0.3328125f,
                    h = 0.3328125f
                )
                rect(
                    x = 0.665625f,
                    y = 0.0f,
                    w = 0.3328125f,
                    h = 0.3328125f
                )
                // The large tile fills the lower-left two-by-two block, so the five small tiles
                // take the top row (three across) and the right column below it (two down).
                rect(
                    x = 0.0f,
                    y = 0.3328125f,
                    w = 0.665625f,
                    h = 0.665625f
                )
                rect(
                    x = 0.665625f,
                    y = 0.3328125f,
                    w = 0.3328125f,
                    h = 0.3328125f
                )
                rect(
                    x = 0.665625f,
                    y = 0.665625f,
                    w = 0.3328125f,
                    h = 0.3328125f
                )
            }
        }

    /**
     * Internal, so other code in the module can read this table directly, not only through
     * generate; in every layout here the tiles together cover the whole unit square.
     */
    internal val optionsFromDesignerPreGeneratedGenerator =
        algorithm("designer") {
            // Two side-by-side halves; the second starts at x = 0.5, where the first ends.
            grid("2x1") {
                rect(
                    x = 0.0f,
                    y = 0.0f,
                    w = 0.5f,
                    h = 1.0f,
                )
                rect(
                    x = 0.5f,
                    y = 0.0f,
                    w = 0.5f,
                    h = 1.0f,
                )
            }

            // Two stacked full-width halves; the second starts at y = 0.5.
            grid("1x2") {
                rect(
                    x = 0.0f,
                    y = 0.0f,
                    w = 1.0f,
                    h = 0.5f,
                )
                rect(
                    x = 0.0f,
                    y = 0.5f,
                    w = 1.0f,
                    h = 0.5f,
                )
            }

            // A full-height left half, with the right half split into two stacked quarters.
            grid("1+2") {
                rect(
                    x = 0.0f,
                    y = 0.0f,
                    w = 0.5f,
                    h = 1.0f
                )
                rect(
                    x = 0.5f,
                    y = 0.0f,
                    w = 0.5f,
                    h = 0.5f
                )
                rect(
                    x = 0.5f,
                    y = 0.5f,
                    w = 0.5f,
                    h = 0.5f
                )
            }

            // Three full-width rows starting at 0, 0.33333 and 0.66666.
            grid("1x3") {
                rect(
                    x = 0.0f,
                    y = 0.0f,
                    w = 1.0f,
                    h = 0.33333f,
                )
                rect(
                    x = 0.0f,
                    y = 0.33333f,
                    w = 1.0f,
                    h = 0.33333f,
                )
                // The last row is 0.33334 tall, so 0.33333 + 0.33333 + 0.33334 adds up to exactly
                // 1.0 and the rows reach the bottom edge.
                rect(
                    x = 0.0f,
                    y = 0.66666f,
                    w = 1.0f,
                    h = 0.33334f,
                )
            }

            // Four full-width rows of height 0.25, starting at 0, 0.25, 0.5 and 0.75.
            grid("1x4") {
                rect(
                    x = 0.0f,
                    y = 0.0f,
                    w = 1.0f,
                    h = 0.25f
                )
                rect(
                    x = 0.0f,
                    y = 0.25f,
                    w = 1.0f,
                    h = 0.25f
                )
                rect(
                    x = 0.0f,
                    y = 0.5f,
                    w = 1.0f,
                    h = 0.25f
                )
                rect(
                    x = 0.0f,
                    y = 0.75f,
                    w = 1.0f,
                    h = 0.25f
                )
            }

            // Four quarters listed in row order: top-left, top-right, bottom-left, bottom-right.
            grid("2x2") {
                rect(
                    x = 0.0f,
                    y = 0.0f,
                    w = 0.5f,
                    h = 0.5f,
                )
                rect(
                    x = 0.5f,
                    y = 0.0f,
                    w = 0.5f,
                    h = 0.5f,
                )
                rect(
                    x = 0.0f,
                    y = 0.5f,
                    w = 0.5f,
                    h = 0.5f,
                )
                rect(
                    x = 0.5f,
                    y = 0.5f,
                    w = 0.5f,
                    h = 0.5f,
                )
            }

            // A full-width top row over two rows of halves; as in 1x3, the bottom pair starts at
            // 0.66666 and is 0.33334 tall, so it ends at 1.0.
            grid("1 + 2 + 2") {
                rect(
                    x = 0.0f,
                    y = 0.0f,
                    w = 1.0f,
                    h = 0.33333f
                )
                rect(
                    x = 0.0f,
                    y = 0.33333f,
                    w = 0.5f,
                    h = 0.33333f
                )
                rect(
                    x = 0.5f,
                    y = 0.33333f,
                    w = 0.5f,
                    h = 0.33333f
                )
                rect(
                    x = 0.0f,
                    y = 0.66666f,
                    w = 0.5f,
                    h = 0.33334f
                )
                rect(
                    x = 0.5f,
                    y = 0.66666f,
                    w = 0.5f,
                    h = 0.33334f
                )
            }

            // Two rows of halves with a full-width band between them.
            grid("2 + 1 + 2") {
                rect(
                    x = 0.0f,
                    y = 0.0f,
                    w = 0.5f,
                    h = 0.33333f
                )
                rect(
                    x = 0.5f,
                    y = 0.0f,
                    w = 0.5f,
                    h = 0.33333f
                )
                // Here the middle band takes the extra 0.00001: 0.33333 + 0.33334 = 0.66667, which
                // is where the last row starts, and 0.66667 + 0.33333 = 1.0.
                rect(
                    x = 0.0f,
                    y = 0.33333f,
                    w = 1.0f,
                    h = 0.33334f
                )
                rect(
                    x = 0.0f,
                    y = 0.66667f,
                    w = 0.5f,
                    h = 0.33333f
                )
                rect(
                    x = 0.5f,
                    y = 0.66667f,
                    w = 0.5f,
                    h = 0.33333f
                )
            }

            // Three rows of two halves, each row listed left then right; the bottom pair again
            // uses the 0.66666 start and 0.33334 height so that the rows sum to 1.0.
            grid("2x3") {
                rect(
                    x = 0.0f,
                    y = 0.0f,
                    w = 0.5f,
                    h = 0.33333f,
                )
                rect(
                    x = 0.5f,
                    y = 0.0f,
                    w = 0.5f,
                    h = 0.33333f
                )
                rect(
                    x = 0.0f,
                    y = 0.33333f,
                    w = 0.5f,
                    h = 0.33333f
                )
                rect(
                    x = 0.5f,
                    y = 0.33333f,
                    w = 0.5f,
                    h = 0.33333f
                )
                rect(
                    x = 0.0f,
                    y = 0.66666f,
                    w = 0.5f,
                    h = 0.33334f
                )
                rect(
                    x = 0.5f,
                    y = 0.66666f,
                    w = 0.5f,
                    h = 0.33334f
                )
            }
        }

    /**
     * The result depends only on whether photos is empty: an empty list yields both layout tables,
     * and one or more photos yields an empty list.
     */
    override fun generate(
        canvasSize: SizeF,
        photos: List<PhotoWithIndex>
    ): List<Grid> {
        // These layouts are only offered when there are no photos
        if (photos.isNotEmpty()) return listOf()

        // The svg layouts come first in the result, followed by the designer layouts.
        return optionsFromSvgGenerator + optionsFromDesignerPreGeneratedGenerator
    }


}
