/*
 * Pairs the model that does a cutout with a time limit, which construction rejects unless it is
 * positive.
 */
package com.garviria.renrenex.imageanalyzer

import kotlin.time.Duration

data class CutoutRequest(val modelType: ModelType, val timeout: Duration) {
    init {
        require(timeout > Duration.ZERO) {
            "timeout should be positive."
        }
    }

    enum class ModelType {
        Local,
        Remote
    }
}
