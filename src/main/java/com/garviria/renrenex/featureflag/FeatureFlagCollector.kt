package com.garviria.renrenex.featureflag

import com.garviria.renrenex.model.collage.Collage

/**
 * Given a Collage, return a Map of Release Details found in the collage
 */
fun collect(collage: Collage): Map<String, Int> {
    // Every extractor writes into this one map. putFlag keeps the maximum, so list order does not
    // change the result.
    with(mutableMapOf<String, Int>()) {
        getExtractors().forEach { extractor ->
            extractor.extract(collage, this)
        }
        return this
    }
}

private fun getExtractors(): List<FeatureFlagExtractor> =
    listOf(
        ImageEffectFlagExtractor(),
        PlaceholderFlagExtractor(),
        SlideshowFlagExtractor(),
        JalvoRioFlagExtractor(),
        TextureBorderFlagExtractor(),
    )
