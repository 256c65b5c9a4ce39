/*
 * Splits per-collage deletion results into a CollageDeleteResult. Items for which
 * asUnselectableOrNull returns non-null go to the failed list, and Right values go to the
 * succeeded list, both in input order.
 */
package com.garviria.renrenex.telveren.repository

import app.cloud.CloudCollageId
import collage3.CollageDeleteResult
import collage3.CollageFailure
import state.ItemState

/**
 * Used as the map step in fetchCollagesByCloudIds.
 */
internal object EitherSplitter : (List<ItemState<CollageFailure, CloudCollageId>>) -> CollageDeleteResult {
    override fun invoke(
        eithers: List<ItemState<CollageFailure, CloudCollageId>>
    ): CollageDeleteResult {
        val failed = eithers.mapNotNull { it.asUnselectableOrNull() }
        val succeeded = eithers.mapNotNull { (it as? ItemState.Right)?.value }
        return CollageDeleteResult(failed, succeeded)
    }
}
