package com.garviria.renrenex.telveren.repository

import app.cloud.CloudCollageId
import collage3.CollageDeleteResult
import collage3.CollageFailure
import itemstate.ItemState
import itemstate.ItemStates

/**
 * A function object, so it can be passed straight to map.
 */
internal object EitherSplitter : (List<ItemState<CollageFailure, CloudCollageId>>) -> CollageDeleteResult {
    override fun invoke(
        eithers: List<ItemState<CollageFailure, CloudCollageId>>
    ): CollageDeleteResult {
        // Destructured as failures first, successes second.
        val (failed, succeeded) = ItemStates.split(eithers)
        return CollageDeleteResult(failed, succeeded)
    }
}
