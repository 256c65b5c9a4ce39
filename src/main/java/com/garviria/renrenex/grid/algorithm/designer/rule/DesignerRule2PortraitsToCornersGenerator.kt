/*
 * Places two photos in equal-size slots in opposite corners, one in each half-width column of the
 * canvas. checkRule accepts a pair only when the canvas aspect ratio lies between each photo's
 * aspect ratio and twice it. checkedGenerate sizes both slots from the last photo and randomly
 * picks which diagonal to use.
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
 * Two photos placed in opposite corners, each slot half the canvas wide.
 * Applies when the canvas is one to two times as wide (by aspect ratio) as every photo.
 * The pair of corners is chosen at random.
 */
class DesignerRule2PortraitsToCornersGenerator : RuleBasedGenerator() {
    private fun isCanvasOneToTwoTimesWiderThanPhoto(canvasSize: SizeF, photo: PhotoWithIndex): Boolean {
        val photoAspectRatio = photo.size.aspectRatio
        val canvasAspectRatio = canvasSize.aspectRatio
        // Both bounds are inclusive, so canvas ratio 1.5 passes for photo ratios from 0.75 to 1.5.
        return photoAspectRatio <= canvasAspectRatio && canvasAspectRatio <= photoAspectRatio * 2
    }

    override fun checkRule(
        canvasSize: SizeF,
        photos: List<PhotoWithIndex>
    ): Boolean {
        if (photos.size != 2) return false
        return photos.all { photo -> isCanvasOneToTwoTimesWiderThanPhoto(canvasSize, photo) }
    }

    override fun checkedGenerate(
        canvasSize: SizeF,
        photos: List<PhotoWithIndex>
    ): List<Grid> {
        return algorithm("designer") {
            // Reciprocals (height over width) let the product below yield a height fraction
            // directly.
            val aspectRatios = photos.map { it.size.aspectRatioReciprocal }
            val largerAspectRatio = aspectRatios.last()
            // Gives the height fraction of a half-width slot that matches the last photo: 0.5 *
            // canvas aspect ratio / photo aspect ratio, so canvas 1.5 and photo 1.0 give 0.75. The
            // rule check keeps it within 0.5..1.
            val h = min(1f, canvasSize.aspectRatio * 0.5f * largerAspectRatio)
            val w = 0.5f
            val slotSize = SizeF(w, h)
            if (Random.nextBoolean()) {
                grid("1 bottom-left + 1 top-right (dual1)") {
                    // bottom-left    top-right
                    rectSlot(RectF(0f, 1f - h, slotSize), requireExtraNormalize = false)
                    rectSlot(RectF(1f - w, 0f, slotSize), requireExtraNormalize = false)
                }
            } else {
                grid("1 bottom-right + 1 top-left (dual2)") {
                    // top-left     bottom-right
                    rectSlot(RectF(0f, 0f, slotSize), requireExtraNormalize = false)
                    rectSlot(RectF(1f - w, 1f - h, slotSize), requireExtraNormalize = false)
                }
            }
        }
    }
}
