/*
 * Bundles one layer's entry, during and exit evaluators with its media duration, and derives the
 * layer's total duration from them.
 */
package com.garviria.renrenex.pickers.animation.builtin.factory

import com.garviria.common.MediaTime
import com.garviria.renrenex.animation.evaluator.Evaluator

/**
     * All Evaluators of a single media untied as a whole to know the life cycle information.
     */
    data class LayerAnimationInfo(
        val entryElementEvaluator: Evaluator?,
        val duringElementEvaluator: Evaluator?,
        val exitElementEvaluator: Evaluator?,
        val mediaDuration: MediaTime?,
    ) {
        val totalDuration: MediaTime
            get() {
                val entryDuration = entryElementEvaluator?.duration ?: MediaTime.ZERO
                val duringDuration = duringElementEvaluator?.duration ?: MediaTime.ZERO
                val exitDuration = exitElementEvaluator?.duration ?: MediaTime.ZERO
                // Missing evaluators count as zero, and the result is the larger of the media
                // duration and the summed phases. For example, media 5s with entry 1s and exit 1s
                // gives 5s, and a null media duration with the same phases gives 2s.
                return (mediaDuration ?: MediaTime.ZERO).coerceAtLeast(entryDuration + duringDuration + exitDuration)
            }
    }
