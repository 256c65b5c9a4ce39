package com.garviria.renrenex.model.collage

import com.garviria.common.CBSize
import com.garviria.renrenex.model.recipe.Recipe

/**
 * The data model describing a collage that has been fitted to the screen size.
 */
class FittedCollage(collage: Collage,
                    screenWidth: Int,
                    screenHeight: Int,
                    @Transient val recipe: Recipe?) : Collage(collage) {

    /**
     * Fitting runs in the constructor, so every FittedCollage is already scaled and marked as from
     * a template.
     */
    init {
        fromTemplate = true
        fitToScreen(screenWidth, screenHeight)
        usePageAnimationIfNeeded()
    }

    /**
     * Fit the whole collage to the Canvas.
     */
    private fun fitToScreen(screenWidth: Int, screenHeight: Int) {
        // Get the scale factor with which to scale the collage
        val collageWidth = this.width
        val collageHeight = this.height
        // The smaller factor keeps both sides within the screen. Example: a 1000x2000 collage on a
        // 500x500 screen gives 0.5 and 0.25, so 0.25 yields 250x500.
        val fitScaleX = screenWidth / collageWidth.toFloat()
        val fitScaleY = screenHeight / collageHeight.toFloat()
        val scale = Math.min(fitScaleX, fitScaleY)

        // Set the new size of the collage
        val newCollageSize = CBSize(
            (collageWidth * scale).toInt(),
            (collageHeight * scale).toInt()
        )
        this.size = newCollageSize

        // Apply the scale to scraps
        for (scrap in scraps) {
            // Scrap positions and scales are multiplied by the same factor so the layout keeps its
            // proportions.
            val positioning = scrap.positioning
            scrap.positioning = positioning.copy(
                point = positioning.point.times(scale),
                scale = positioning.scale * scale
            )
        }
    }

    /**
     * Use the page animation as the animation when no animation is set.
     */
    private fun usePageAnimationIfNeeded() {
        // An animation that is already set is kept.
        if (pageAnimation != null && animation == null) {
            animation = pageAnimation
        }
    }
}
