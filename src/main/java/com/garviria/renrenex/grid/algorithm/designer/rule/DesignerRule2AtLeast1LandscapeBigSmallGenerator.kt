package com.garviria.renrenex.grid.algorithm.designer.rule

import com.garviria.renrenex.grid.algorithm.RuleBasedGenerator
import com.garviria.renrenex.grid.model.Grid
import com.garviria.renrenex.grid.model.PhotoWithIndex
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF
import com.garviria.renrenex.grid.model.algorithm
import kotlin.math.min
import kotlin.random.Random

/**
 * Two landscape photos one above the other: one slot fills its half of the canvas,
 * the other, sized for the taller photo, is centered horizontally in the other half.
 * Which half gets the small slot is chosen at random.
 */
class DesignerRule2AtLeast1LandscapeBigSmallGenerator : RuleBasedGenerator() {
    override fun checkRule(
        canvasSize: SizeF,
        photos: List<PhotoWithIndex>
    ): Boolean {
        if (photos.size != 2) return false
        return photos.all { it.size.isLandscape() }
    }

    override fun checkedGenerate(
        canvasSize: SizeF,
        photos: List<PhotoWithIndex>
    ): List<Grid> {
        return algorithm("designer") {
            // The photo with the smaller aspect ratio, the taller one, gets the small slot.
            val smallPhoto = if (photos[0].size.aspectRatio > photos[1].size.aspectRatio) {
                photos[1]
            } else {
                photos[0]
            }
            // The width, as a fraction of canvas width, that gives a half-height slot the small
            // photo's aspect ratio, capped at full width.
            val smallW = min(1f, canvasSize.aspectRatioReciprocal * 0.5f * smallPhoto.size.aspectRatio)
            if (Random.nextBoolean()) {
                grid("1 small top + 1 big bottom (dual1)") {
                    rectSlot(RectF((1f - smallW) / 2f, 0f, SizeF(smallW, 0.5f)), requireExtraNormalize = false)
                    rectSlot(RectF(0f, 0.5f, SizeF(1f, 0.5f)), requireExtraNormalize = false)
                }
            } else {
                grid("1 big top + 1 small bottom (dual2)") {
                    rectSlot(RectF(0f, 0f, SizeF(1f, 0.5f)), requireExtraNormalize = false)
                    rectSlot(RectF((1f - smallW) / 2f, 0.5f, SizeF(smallW, 0.5f)), requireExtraNormalize = false)
                }
            }
        }
    }
}
