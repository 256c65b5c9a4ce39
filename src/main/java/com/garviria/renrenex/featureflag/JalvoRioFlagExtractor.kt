/*
 * Marks the JalvoRio border feature at version 1 when a collage uses a paper-tear border, either
 * directly on an image scrap's area or through a placeholder instruction that applies a border
 * spec of that type.
 */
package com.garviria.renrenex.featureflag

import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.BorderModel
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.renrenex.model.placeholder.ApplyBorderSpecPlaceholderInstruction
import com.garviria.renrenex.model.placeholder.PlaceholderInstruction
import com.garviria.renrenex.util.AppEnvironment.ReleaseFeature

class JalvoRioFlagExtractor : FeatureFlagExtractor() {

    override val featureFlag: ReleaseFeature = ReleaseFeature.Struct_JalvoRioBorder

    override fun extract(collage: Collage, map: MutableMap<String, Int>) {
        // check for direct use of the feature
        val imageScraps = collage.scraps.filterIsInstance<ImageScrapModel>()
        if (imageScraps.any { it.area.type == BorderModel.BorderType.PAPER_TEAR }) {
            putVersion(map, 1)
            // Returning early skips the placeholder scan, since it could only write the same
            // version again.
            return
        }

        if (hasMatchingPlaceholder(collage, PlaceholderPredicate)) {
            putVersion(map, 1)
        }
    }

    private object PlaceholderPredicate: (PlaceholderInstruction) -> Boolean {
        /**
         * Instructions of any other class return false before the border spec is read.
         */
        override fun invoke(instruction: PlaceholderInstruction): Boolean =
            instruction is ApplyBorderSpecPlaceholderInstruction &&
                BorderModel.BorderType.fromJsonValue(instruction.borderSpec.type ?: "") == BorderModel.BorderType.PAPER_TEAR
    }
}
