/*
 * Picks a random background for a collage from colors, patterns or both. The two bundle lists are
 * zipped into one pair at construction. Each prepareCollage call reads the current background type
 * when that pair arrives, then writes the pick onto the collage it was given.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.decorator

import background.BackgroundPickerItem
import app.tools.BundleRepository
import com.garviria.renrenex.editor.layoutpicker.fastmode.CollageProcessor
import com.garviria.renrenex.model.collage.Collage

class BackgroundDecorator(backgroundBundleSource: BundleRepository) : CollageProcessor {
    enum class BackgroundType {
        Color,
        Pattern,
        Random
    }
    private var backgroundType: BackgroundType = BackgroundType.Color

    private val backgroundPairs = backgroundBundleSource.getBundles("com.garviria.RenreNex.Background.startercolor")
        .zipWith(
            backgroundBundleSource.getBundles("com.garviria.RenreNex.Background.starterbgpattern")
        ) { colors, patterns -> colors to patterns }
        .toObservable()

    private fun applyBackground(collage: Collage, backgrounds: List<BackgroundPickerItem>) =
        collage.apply {
            // An empty list makes random() throw, and the returned Single reports that as an
            // error.
            background = backgrounds.random().background
        }

    override fun prepareCollage(collage: Collage) =
        backgroundPairs
            .map { (colors, patterns) ->
                when (backgroundType) {
                    BackgroundType.Color -> applyBackground(collage, colors)
                    BackgroundType.Pattern -> applyBackground(collage, patterns)
                    // Joining the lists gives every item the same chance, so 10 colors and 5
                    // patterns pick a pattern 5 times in 15.
                    BackgroundType.Random -> applyBackground(collage, colors + patterns)
                }
                collage
            }
            .firstOrError()

    fun setBackgroundType(type: BackgroundType) {
        this.backgroundType = type
    }

}
