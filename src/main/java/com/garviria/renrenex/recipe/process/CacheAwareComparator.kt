package com.garviria.renrenex.recipe.process

import com.garviria.renrenex.imageanalyzer.RoiResult
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel

/**
 * Comparator that orders resources by a score based on whether they carry a mask
 * or have a cached local analysis result.
 */
internal class CacheAwareComparator : AnalyzedResourceComparator() {

    /**
     * Returns a score for the given resource.
     *
     * Image scraps with a mask get 2 without consulting the analyzer;
     * otherwise the score of the resource's source is used.
     */
    private fun priorityOf(resource: ProcessorResource): Int {
        val scrap = resource.scrap
        // Masked image scraps outrank any cache score, and the analyzer is never queried for them.
        if (scrap is ImageScrapModel && scrap.hasMask()) return 2 // user-provided mask
        return sourceCachePriority(resource.url)
    }

    /**
     * Returns a score based on the cached result from [ImageAnalyzer] for the given [sourceUri].
     *
     *  @return -1 when [sourceUri] is null or empty
     *           0 when there is no cached [RoiResult.Ready] result or its metadata is remote
     *           1 when the cached [RoiResult.Ready] result has local metadata
     */
    private fun sourceCachePriority(sourceUri: String?): Int {
        if (sourceUri.isNullOrEmpty()) return -1
        val result = analyzer.getCachedDetectionResult(sourceUri)
        if (result !is RoiResult.Ready) return 0
        if (!result.metadata.isRemote()) return 1
        return 0
    }

    /**
     * Sorts ascending, so resources without a URL come first and masked scraps last; scores stay
     * within -1..2, so subtraction cannot overflow.
     */
    override fun compare(r1: ProcessorResource, r2: ProcessorResource): Int =
        priorityOf(r1) - priorityOf(r2)
}
