package com.garviria.renrenex.pickers.animation.builtin.factory

import app.animation.AttributeOrderModel
import app.animation.AttributeType
import com.garviria.common.CBPointF
import com.garviria.renrenex.pickers.animation.builtin.factory.ScrapComparator.BottomComparator
import com.garviria.renrenex.pickers.animation.builtin.factory.ScrapComparator.CenterXComparator
import com.garviria.renrenex.pickers.animation.builtin.factory.ScrapComparator.CenterYComparator
import com.garviria.renrenex.pickers.animation.builtin.factory.ScrapComparator.DistanceToCenterComparator
import com.garviria.renrenex.pickers.animation.builtin.factory.ScrapComparator.GroupComparator
import com.garviria.renrenex.pickers.animation.builtin.factory.ScrapComparator.LeftComparator
import com.garviria.renrenex.pickers.animation.builtin.factory.ScrapComparator.RightComparator
import com.garviria.renrenex.pickers.animation.builtin.factory.ScrapComparator.ScrapGroupInfoForSort
import com.garviria.renrenex.pickers.animation.builtin.factory.ScrapComparator.TopComparator
import com.garviria.renrenex.pickers.animation.builtin.factory.ScrapComparator.ZComparator

/**
 * Creates a comparator for sorting scraps based on multiple [AttributeOrderModel].
 *
 * The order of sorting follows the order in the list, with the first attribute being the primary sort key,
 * the second being a secondary sort key if there are ties, and so on.
 *
 * @param attributeOrder The list defining the sorting criteria.
 * @param collageCenter The center of the collage, needed for distance calculations.
 *
 * @return A [Comparator] that can be used to sort scraps accordingly.
 * */
fun createComparator(
    attributeOrder: List<AttributeOrderModel>?,
    collageCenter: CBPointF
): Comparator<ScrapGroupInfoForSort> {
    // A null or empty order falls back to ascending z. This also keeps reduce from throwing on an
    // empty list.
    if (attributeOrder.isNullOrEmpty()) return ZComparator
    // Each attribute becomes one single-key comparator, and reduce chains them in list order. For
    // example, [MIN_Y ascending, MIN_X ascending] puts the smaller top first and breaks equal tops
    // by the smaller left.
    return attributeOrder.map { attribute ->
        val comparator: Comparator<ScrapGroupInfoForSort> = when (attribute.type) {
            AttributeType.MIN_X -> LeftComparator
            AttributeType.CENTER_X -> CenterXComparator
            AttributeType.MAX_X -> RightComparator
            AttributeType.MIN_Y -> TopComparator
            AttributeType.CENTER_Y -> CenterYComparator
            AttributeType.MAX_Y -> BottomComparator
            AttributeType.Z -> ZComparator
            // A new instance is made per call because it holds the collage center.
            AttributeType.DISTANCE_TO_CENTER -> DistanceToCenterComparator(collageCenter)
            AttributeType.GROUP -> GroupComparator
        }
        // Reversing applies to this key only, so other attributes keep their own direction.
        if (attribute.isAscending) comparator
        else comparator.reversed()
    }.reduce { acc, comparator -> acc.thenComparing(comparator) }
}
