/*
 * Writes a placeholder feature version into the shared map only when at least one image scrap is
 * marked as a placeholder.
 */
package com.garviria.renrenex.featureflag

import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.renrenex.model.placeholder.GenericPlaceholderInstruction
import com.garviria.renrenex.model.placeholder.PlaceholderInstruction
import com.garviria.renrenex.util.AppEnvironment.ReleaseFeature

/**
 * Extract the placeholder feature version from a collage, using the highest
 * type id among its non-generic placeholder instructions.
 */
class PlaceholderFlagExtractor : FeatureFlagExtractor() {

    override val featureFlag: ReleaseFeature = ReleaseFeature.Struct_Placeholder

    override fun extract(collage: Collage, map: MutableMap<String, Int>) {
        val imageScraps = collage.scraps.filterIsInstance<ImageScrapModel>()
        val placeholders = imageScraps.filter { it.isPlaceholder }

        if (placeholders.isEmpty()) return
        putVersion(map, 1)

        // Scraps with null instruction lists are skipped; the lists of the rest are joined into
        // one.
        val instructions = placeholders.mapNotNull { it.placeholderInstructions }.flatten()
        val typeIds = instructions.filter { it !is GenericPlaceholderInstruction }
        if (typeIds.isEmpty()) return

        // typeIds holds instructions, and the largest of their typeId values is stored; e.g.
        // typeIds 3 and 5 store 5, while a maximum of 0 leaves the earlier 1 in place through
        // putVersion's max.
        putVersion(map, typeIds.maxOf { it.typeId() })
    }
}
