/*
 * Defines the shared base for extractors that each inspect a collage and record a version number
 * under their feature's param key in a shared map. Subclasses set featureFlag and implement
 * extract, calling putVersion; putFlag only ever raises a stored value, so several writes keep the
 * highest.
 */
package com.garviria.renrenex.featureflag

import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.renrenex.model.placeholder.PlaceholderInstruction
import com.garviria.renrenex.util.AppEnvironment.ReleaseFeature
import kotlin.math.max

/**
 * Base class to extract release details from a collage.
 */
abstract class FeatureFlagExtractor {

    abstract val featureFlag: ReleaseFeature

    abstract fun extract(
        collage: Collage,
        map: MutableMap<String, Int>
    )

    fun getCurrentVersion(featureFlag: ReleaseFeature, map: Map<String, Int>): Int? {
        return map[featureFlag.param]
    }

    fun putFlag(featureFlag: ReleaseFeature, map: MutableMap<String, Int>, version: Int) {
        val currentVersion = getCurrentVersion(featureFlag, map)
        // A missing key counts as -1, so the first write stores the version as given; e.g. a
        // stored 2 followed by a version of 1 keeps 2.
        map[featureFlag.param] = max(currentVersion ?: -1, version)
    }

    fun putVersion(map: MutableMap<String, Int>, version: Int) {
        putFlag(featureFlag, map, version)
    }

    fun hasMatchingPlaceholder(
        collage: Collage,
        predicate: (PlaceholderInstruction) -> Boolean
    ): Boolean {
        val imageScraps = collage.scraps.filterIsInstance<ImageScrapModel>()
        return imageScraps.any { imageScrap ->
            imageScrap.isPlaceholder &&
                (imageScrap.placeholderInstructions?.any(predicate) ?: false)
        }
    }
}
