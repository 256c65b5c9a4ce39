/*
 * Picks a three-slot collage layout for exactly three portrait photos, mirroring the landscape
 * rule on the other axis. checkRule gates the input, then checkedGenerate places three columns
 * across the width: a small slot in the left quarter, a full-height big slot in the middle half
 * and a small slot in the right quarter. A coin flip decides whether the small slots sit top-left
 * and bottom-right or bottom-left and top-right.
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
 * Generates a layout for a collage with three photos in portrait orientation
 * with two layouts (with randomness)
 *
 *
 * when random case is dual1
 * =====
 * _|_
 * |  |
 * |_|
 * =====
 *
 * when random case is dual2
 * =====
 * _|_
 * |_ |
 * =====
 */
internal class DesignerRule3PortraitsWithEmptySpaceGenerator : RuleBasedGenerator() {
    /**
     * Accepts only exactly three photos, all portrait, so an empty list or any non-portrait photo
     * returns false.
     */
    override fun checkRule(canvasSize: SizeF, photos: List<PhotoWithIndex>): Boolean {
        if (photos.size != 3) return false
        for (photo in photos) {
            if (!photo.size.isPortrait()) {
                return false
            }
        }
        return true
    }

    override fun checkedGenerate(canvasSize: SizeF, photos: List<PhotoWithIndex>): List<Grid> {
        return algorithm("designer") {
            val bigWidth = 0.5f
            val bigHeight = 1f
            val smallWidth = 0.25f

            // Small slot height scaled by the canvas's reciprocal aspect ratio, capped at the full height
            val smallHeight = (canvasSize.aspectRatioReciprocal * smallWidth / bigWidth).coerceAtMost(1f)

            // With smallWidth 0.25 and bigWidth 0.5, a reciprocal aspect ratio of 1.5 gives a
            // small height of 0.75, and 3 would give 1.5, capped to 1.
            val smallSize = SizeF(smallWidth, smallHeight)
            val bigSize = SizeF(bigWidth, bigHeight)

            if (Random.nextBoolean()) {
                //  (dual1)
                grid("1 small top-left + 1 big mid + 1 small bottom-right (dual1)") {
                    rectSlot(RectF(0f, 0f, smallSize), requireExtraNormalize = false)
                    // The big slot starts at x = smallWidth, so it spans 0.25 to 0.75, right after
                    // the left small column.
                    rectSlot(RectF(smallWidth, 0f, bigSize), requireExtraNormalize = false)
                    rectSlot(RectF(1f - smallWidth, 1 - smallHeight, smallSize), requireExtraNormalize = false)
                }
            } else {
                //  (dual2)
                grid("1 small bottom-left + 1 big mid + 1 small top-right (dual2)") {
                    // Placing it at 1 − smallHeight keeps the small slot flush with the bottom
                    // edge.
                    rectSlot(RectF(0f, 1 - smallHeight, smallSize), requireExtraNormalize = false)
                    rectSlot(RectF(smallWidth, 0f, bigSize), requireExtraNormalize = false)
                    rectSlot(RectF(1 - smallWidth, 0f, smallSize), requireExtraNormalize = false)
                }
            }
        }
    }
}
