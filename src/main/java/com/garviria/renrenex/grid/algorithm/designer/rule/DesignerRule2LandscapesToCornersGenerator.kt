/*
 * Places two photos in equal-size slots in opposite corners, one in the top half and one in the
 * bottom half of the canvas. checkRule accepts only pairs whose half-height slots would span
 * between half and all of the canvas width. checkedGenerate sizes both slots from the last photo's
 * aspect ratio and randomly picks which diagonal to use.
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
 * Two photos placed in opposite corners, each slot half the canvas high.
 * Applies when, for every photo, canvasHeight / 2 * photoAspectRatio / canvasWidth
 * lies between 0.5 and 1. The pair of corners is chosen at random.
 */
class DesignerRule2LandscapesToCornersGenerator : RuleBasedGenerator() {
    override fun checkRule(canvasSize: SizeF, photos: List<PhotoWithIndex>): Boolean {
        if (photos.size != 2) return false
        // Each ratio is the width fraction that a half-height slot at that photo's aspect ratio
        // needs, so a 1000x1000 canvas and photo ratio 1.5 give 0.75.
        val wRatios = photos.map { photo ->
            canvasSize.height / 2 * photo.size.aspectRatio / canvasSize.width
        }
        return wRatios.all { wRatio -> wRatio in 0.5f..1f }
    }

    override fun checkedGenerate(
        canvasSize: SizeF,
        photos: List<PhotoWithIndex>
    ): List<Grid> {
        return algorithm("designer") {
            val aspectRatios = photos.map { it.size.aspectRatio }
            val largerAspectRatio = aspectRatios.last()
            // Uses the same formula as checkRule, applied to the last photo, so after the check w
            // lies in 0.5..1. The other photo gets this same slot size.
            val w = min(1f, canvasSize.aspectRatioReciprocal * 0.5f * largerAspectRatio)
            val h = 0.5f
            if (Random.nextBoolean()) {
                grid("1 bottom-left + 1 top-right (dual1)") {
                    // top-right    bottom-left
                    rectSlot(RectF(1f - w, 0f, SizeF(w, h)), requireExtraNormalize = false)
                    rectSlot(RectF(0f, 1f - h, SizeF(w, h)), requireExtraNormalize = false)
                }
            } else {
                grid("1 bottom-right + 1 top-left (dual2)") {
                    // top-left     bottom-right
                    rectSlot(RectF(0f, 0f, SizeF(w, h)), requireExtraNormalize = false)
                    rectSlot(RectF(1f - w, 1f - h, SizeF(w, h)), requireExtraNormalize = false)
                }
            }
        }
    }
}
