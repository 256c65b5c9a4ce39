/*
 * Lays out exactly two portrait photos as two half-width columns. One slot fills its column; the
 * other is shortened to the wider photo's aspect ratio and centered vertically. checkRule gates
 * the layout on the photo count and orientation. checkedGenerate then computes the small slot's
 * height from the canvas and photo aspect ratios and emits one of two mirrored grids inside the
 * algorithm builder.
 */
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
 * Two portrait photos side by side: one slot fills its half of the canvas,
 * the other, sized for the wider photo, is centered vertically in the other half.
 * Which side gets the small slot is chosen at random.
 */
class DesignerRule2AtLeast1PortraitsBigSmallGenerator : RuleBasedGenerator() {
    override fun checkRule(
        canvasSize: SizeF,
        photos: List<PhotoWithIndex>
    ): Boolean {
        if (photos.size != 2) return false
        return photos.all { it.size.isPortrait() }
    }

    override fun checkedGenerate(
        canvasSize: SizeF,
        photos: List<PhotoWithIndex>
    ): List<Grid> {
        return algorithm("designer") {
            // Picks the photo with the larger aspect ratio; on a tie photos[0] is used.
            val smallPhoto = if (photos[0].size.aspectRatio < photos[1].size.aspectRatio) {
                photos[1]
            } else {
                photos[0]
            }
            // Gives the height, as a fraction of canvas height, of a half-width slot that matches
            // the photo: 0.5 * canvas aspect ratio / photo aspect ratio, so canvas 1.0 and photo
            // 0.8 give 0.625. Capping at 1 keeps the top offset (1 - smallH) / 2 from going
            // negative.
            val smallWS = min(1f, canvasSize.aspectRatio * 0.5f * smallPhoto.size.aspectRatioReciprocal)
            val smallH = smallWS
            if (Random.nextBoolean()) {
                grid("1 small left + 1 big right (dual1)") {
                    // small  big
                    rectSlot(
                        RectF(
                            0f,
                            (1f - smallH) / 2f,
                            SizeF(0.5f, smallWS)
                        ),
                        requireExtraNormalize = false
                    )
                    rectSlot(RectF(0.5f, 0f, SizeF(0.5f, 1f)), requireExtraNormalize = false)
                }
            } else {
                grid("1 big left + 1 small right (dual2)") {
                    //  big  small
                    rectSlot(RectF(0f, 0f, SizeF(0.5f, 1f)), requireExtraNormalize = false)
                    rectSlot(
                        RectF(
                            0.5f, (1f - smallH) / 2f,
                            SizeF(0.5f, smallWS)
                        ),
                        requireExtraNormalize = false
                    )
                }
            }
        }
    }
}
