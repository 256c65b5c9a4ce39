/*
 * Plays child evaluators one after another. A cached list of running end times picks the child
 * that owns a given time, and that time is shifted to start at the child's beginning. Both caches
 * are rebuilt only after addEvaluators resets them.
 */
package com.garviria.renrenex.animation.evaluator

import cache.ResettableLazy
import com.garviria.common.MediaTime

/**
 * apply animations one by one
 */
class SequenceEvaluator(vararg evaluators: Evaluator) : Evaluator {
    private val evaluators = arrayListOf(*evaluators)

    /**
     * Holds running end times, so durations [1, 2] give [1, 3]. A list handed back in is cleared
     * and refilled instead of allocating a new one.
     */
    private val accumulatingDurationCache = ResettableLazy<Any, MutableList<MediaTime>> { _, cached ->
        val localDuration = cached ?: ArrayList()
        localDuration.clear()

        var acc = MediaTime.BEGINNING

        for (evaluator in this.evaluators) {
            acc += evaluator.duration
            localDuration.add(acc)
        }

        localDuration
    }

    private val accumulatingDurationList by accumulatingDurationCache

    /**
     * This is the last running end time, and last() throws when there are no evaluators.
     */
    private val totalDurationCache = ResettableLazy<Any, MediaTime> { _, _ ->
        accumulatingDurationList.last()
    }

    private val totalDuration by totalDurationCache

    override val duration: MediaTime
        get() = totalDuration

    private fun <T> dispatch(
        globalTime: MediaTime,
        action: (Evaluator, MediaTime) -> T
    ): T {
        // dispatching value to different evaluators,
        // assume we have the following evaluators: [1, 2]
        // and time differently.

        // -- time --- behavior

        // - 0 00:00:00: evaluators[0] time 00:00:00
        // - 1 00:00:01: evaluators[0] time 00:00:01
        // - 2 00:00:02: evaluators[1] time 00:00:01
        // - 3 00:00:03: evaluators[1] time 00:00:02

        var index = accumulatingDurationList.indexOfFirst { it >= globalTime }

        // A time past the total duration goes to the last child, with a local time beyond that
        // child's own duration. With end times [1, 3], time 5 reaches the second child as 4.
        if (index == -1) {
            index = accumulatingDurationList.lastIndex
        }

        // With no evaluators, index stays -1 and this access throws.
        val evaluator = evaluators[index]

        return action(
            evaluator,
            if (index == 0) globalTime
            else globalTime - accumulatingDurationList[index - 1]
        )
    }

    override fun alphaAt(time: MediaTime): Float =
        dispatch(time) { evaluator, localTime -> evaluator.alphaAt(localTime) }

    override fun scaleAt(time: MediaTime): Float =
        dispatch(time) { evaluator, localTime -> evaluator.scaleAt(localTime) }

    override fun translationYAt(time: MediaTime): Float =
        dispatch(time) { evaluator, localTime -> evaluator.translationYAt(localTime) }

    override fun translationXAt(time: MediaTime): Float =
        dispatch(time) { evaluator, localTime -> evaluator.translationXAt(localTime) }

    override fun setValues(
        scale: Float,
        translationX: Float,
        translationY: Float,
        rotationInDegree: Float,
        alpha: Float
    ) {
        // This runs the interface's empty default, so child evaluators keep their own values.
        super.setValues(scale, translationX, translationY, rotationInDegree, alpha)
    }

    override fun rotationAt(time: MediaTime): Float =
        dispatch(time) { evaluator, localTime -> evaluator.rotationAt(localTime) }

    fun addEvaluators(vararg evaluator: Evaluator) {
        evaluators.addAll(evaluator)

        // Both caches are reset because the total is taken from the running list, which lacks the
        // new children until it is rebuilt.
        accumulatingDurationCache.reset()
        totalDurationCache.reset()
    }
}
