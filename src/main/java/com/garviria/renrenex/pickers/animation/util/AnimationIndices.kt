/*
 * Helpers that answer questions about a page's animation model: whether a spec names a real
 * preset, which identifier to report for a page, and which scrap groups lack an entry or exit
 * animation. Both index helpers go through filterScrapIndices, which groups scraps by layer id and
 * keeps the position of each group whose animations all pass a test.
 */
package com.garviria.renrenex.pickers.animation.util

import app.animation.AnimationSpec
import app.animation.LayerAnimationModel
import app.animation.PageAnimationModel
import animation.preset.PresetAnimation
import animation.preset.AnimationKind
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.model.collage.scrap.ScrapType

/**
 * True only for a preset spec whose id maps to a known kind other than NONE. Other spec types and
 * unknown ids give false.
 */
val hasAnimationPredicate: (AnimationSpec) -> Boolean = { spec ->
    if (spec !is AnimationSpec.PresetAnimationSpec) {
        false
    } else {
        val kind = AnimationKind.fromIdentifier(spec.id)

        kind != null && kind != AnimationKind.NONE
    }
}

fun PageAnimationModel?.identifierForEvent(): String {
    // A null model, or one without layer animation, reports None. Otherwise the model's identifier
    // is used, falling back to Suggested when it is null.
    return if (this != null && hasLayerAnimation()) {
        identifier ?: PresetAnimation.Suggested.id
    } else {
        PresetAnimation.None.id
    }
}

fun PageAnimationModel.filterScrapIndices(
    scraps: Collection<BaseScrapModel>,
    predicate: (LayerAnimationModel?) -> Boolean
): List<Int> {
    val scrapsById = scraps.associateBy { it.id }
    // A null result from getLayerIdGroups yields an empty list.
    val groups = getLayerIdGroups(scraps, withLayerPrefix = false) ?: return emptyList()

    return groups.mapIndexedNotNull { index, group ->
        val layerAnimations = group.map { layerId ->
            val scrapType = scrapsById[layerId]?.let(ScrapType.Companion::fromScrap)
            findLayerAnimation(layerId, scrapType)
        }
        // The kept index is the group's position in groups, not a position in scraps. An empty
        // group passes, because all is true for an empty list.
        if (layerAnimations.all(predicate)) index else null
    }
}

fun PageAnimationModel.scrapIndicesWithoutInAnimation(
    scraps: Collection<BaseScrapModel>
): List<Int> {
    // A layer passes when it has no animation, no entry, or an entry that is not valid.
    return filterScrapIndices(scraps) { layer -> layer?.entry?.isValid() != true }
}

fun PageAnimationModel.scrapIndicesWithoutOutAnimation(
    scraps: Collection<BaseScrapModel>
): List<Int> {
    return filterScrapIndices(scraps) { layer -> layer?.exit?.isValid() != true }
}
