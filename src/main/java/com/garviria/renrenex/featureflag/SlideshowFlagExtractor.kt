/*
 * Marks the slideshow feature at version 1 when a collage has any slideshow scraps, or otherwise
 * when any placeholder image scrap carries a SlideshowPlaceholderInstruction; both paths write the
 * same value, so the placeholder check runs only when the first finds nothing.
 */
package com.garviria.renrenex.featureflag

import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.placeholder.PlaceholderInstruction
import com.garviria.renrenex.model.placeholder.SlideshowPlaceholderInstruction
import com.garviria.renrenex.util.AppEnvironment.ReleaseFeature

class SlideshowFlagExtractor : FeatureFlagExtractor() {

    override val featureFlag: ReleaseFeature = ReleaseFeature.Struct_Slideshow

    override fun extract(collage: Collage, map: MutableMap<String, Int>) {
        // check for direct use of the feature
        if (collage.slideshowScraps.isNotEmpty()) {
            putVersion(map, 1)
            return
        }

        if (hasMatchingPlaceholder(collage, PlaceholderPredicate)) {
            putVersion(map, 1)
        }
    }

    private object PlaceholderPredicate: (PlaceholderInstruction) -> Boolean {
        override fun invoke(instruction: PlaceholderInstruction): Boolean =
            instruction is SlideshowPlaceholderInstruction
    }
}
