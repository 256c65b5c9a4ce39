/*
 * Picks a three-slot collage layout for exactly three landscape photos. checkRule gates the input,
 * then checkedGenerate stacks three full-height bands: a small slot in the top quarter, a
 * full-width big slot in the middle half and a small slot in the bottom quarter. A coin flip
 * chooses which two opposite corners hold the small slots, so only one grid is built per call.
 */
package com.garviria.renrenex.grid.algorithm.designer.rule

import com.garviria.renrenex.grid.algorithm.RuleBasedGenerator
import com.garviria.renrenex.grid.model.Grid
import com.garviria.renrenex.grid.model.PhotoWithIndex
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF
import com.garviria.renrenex.grid.model.algorithm
import kotlin.random.Random

/**
 * Generates a layout for a collage with three photos in landscape orientation
 * with two layouts (with randomness)
 *
 *
 * when random case is dual1
 * =======
 * _____
 * |_|  |
 * |  |_|
 * =======
 *
 * when random case is dual2
 * =======
 * _____
 * |  |_|
 * |_|  |
 * =======
 */
internal class DesignerRule3LandscapesWithEmptySpaceGenerator : RuleBasedGenerator() {
    /**
     * Accepts only exactly three photos, all landscape, so an empty list or any non-landscape
     * photo returns false.
     */
    override fun checkRule(canvasSize: SizeF, photos: List<PhotoWithIndex>): Boolean {
        if (photos.size != 3) return false
        for (photo in photos) {
            if (!photo.size.isLandscape()) {
                return false
            }
        }
        return true
    }

    override fun checkedGenerate(canvasSize: SizeF, photos: List<PhotoWithIndex>): List<Grid> {
        return algorithm("designer") {
            val bigWidth = 1f
            val bigHeight = 0.5f
            val smallHeight = 0.25f

            // Small width scales with the canvas aspect ratio and is capped at the full width: an
            // aspectRatio of 1.5 gives 1.5 × 0.25 / 0.5 = 0.75, and 3 would give 1.5, capped to 1.
            val smallWidth = (canvasSize.aspectRatio * smallHeight / bigHeight).coerceAtMost(1f)

            val smallSize = SizeF(smallWidth, smallHeight)
            val bigSize = SizeF(bigWidth, bigHeight)

            // Each call builds only one of the two mirrored grids, so repeated calls can differ.
            if (Random.nextBoolean()) {
                //  (dual1)
                grid("1 small top-left + 1 big mid + 1 small bottom-right (dual1)") {
                    rectSlot(RectF(0f, 0f, smallSize), requireExtraNormalize = false)
                    rectSlot(RectF(0f, smallHeight, bigSize), requireExtraNormalize = false)
                    // Starting at 1 − smallWidth makes the slot end exactly at the right edge, and
                    // 1 − smallHeight = 0.75 places it directly under the big slot.
                    rectSlot(RectF(1f - smallWidth, 1 - smallHeight, smallSize), requireExtraNormalize = false)
                }
            } else {
                //  (dual2)
                grid("1 small top-right + 1 big mid + 1 small bottom-left (dual2)") {
                    rectSlot(RectF(1f - smallWidth, 0f, smallSize), requireExtraNormalize = false)
                    rectSlot(RectF(0f, smallHeight, bigSize), requireExtraNormalize = false)
                    rectSlot(RectF(0f, 1 - smallHeight, smallSize), requireExtraNormalize = false)
                }
            }
        }
    }
}
