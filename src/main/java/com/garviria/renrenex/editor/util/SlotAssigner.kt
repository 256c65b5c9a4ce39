package com.garviria.renrenex.editor.util

import com.garviria.renrenex.model.collage.CollageGridModel
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel

/**
 * Gives scraps the free slots of a grid.
 */
object SlotAssigner {
    /**
     * Pairs the scraps, in order, with the grid's slots that are not in [takenSlots], in slot
     * order. Scraps left over when the free slots run out are not in the map.
     */
    fun assignSlots(
        scraps: List<BaseScrapModel>,
        grid: CollageGridModel,
        takenSlots: Set<Int>
    ): Map<BaseScrapModel, Int> {
        val freeSlots = grid.slots.indices.filterNot { it in takenSlots }
        return scraps.zip(freeSlots).toMap()
    }
}
