package com.garviria.renrenex.recipe.process

/**
 * A utility object that provides comparators for sorting [ProcessorResource] objects
 * based on their Z-order property.
 */
internal object ResourceZOrderComparators {

    /**
     * The fundamental comparator for sorting by Z-order in ascending order.
     * Handles null cases where either the first resource's scrap or the second resource's scrap is null:
     * a resource with a scrap sorts after one without.
     */
    val comparator: Comparator<ProcessorResource> = Comparator { lh, rh ->
        val lhScrap = lh.scrap
        val rhScrap = rh.scrap
        if (lhScrap != null) {
            // Lower z sorts first. For example, z 3 against z 5 gives -2. A resource without a
            // scrap sorts before any resource that has one.
            if (rhScrap != null) lhScrap.z - rhScrap.z else 1
        } else {
            if (rhScrap != null) -1 else 0
        }
    }
}
