/*
 * Marks the texture border feature at version 1 when a collage has a solid border with a non-empty
 * texture URL, found either on a ScrapHolder's area or in a placeholder instruction's border spec.
 */
package com.garviria.renrenex.featureflag

import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.BorderModel
import com.garviria.renrenex.model.placeholder.ApplyBorderSpecPlaceholderInstruction
import com.garviria.renrenex.model.placeholder.PlaceholderInstruction
import com.garviria.renrenex.util.AppEnvironment.ReleaseFeature
import collage.ScrapHolder

class TextureBorderFlagExtractor : FeatureFlagExtractor() {

    override val featureFlag: ReleaseFeature = ReleaseFeature.Struct_TextureBorder

    override fun extract(collage: Collage, map: MutableMap<String, Int>) {
        // Unlike the other extractors this filters for ScrapHolder rather than ImageScrapModel, so
        // every scrap of that type is checked.
        val scrapHolders = collage.scraps.filterIsInstance<ScrapHolder>()
        // check for direct use of the feature
        if (scrapHolders.any { scrapHolder ->
                val area = scrapHolder.area
                // Both conditions are needed: a solid border without a texture, or a texture URL
                // on another border type, does not count.
                area.type == BorderModel.BorderType.SOLID &&
                    !area.textureUrl.isNullOrEmpty()
            }
        ) {
            putVersion(map, 1)
            return
        }

        if (hasMatchingPlaceholder(collage, TextureBorderPredicate)) {
            putVersion(map, 1)
        }
    }

    private object TextureBorderPredicate : (PlaceholderInstruction) -> Boolean {
        override fun invoke(instruction: PlaceholderInstruction): Boolean {
            if (instruction !is ApplyBorderSpecPlaceholderInstruction) return false
            val borderSpec = instruction.borderSpec
            return BorderModel.BorderType.fromJsonValue(borderSpec.type ?: "") == BorderModel.BorderType.SOLID &&
                !borderSpec.textureUrl.isNullOrEmpty()
        }
    }
}
