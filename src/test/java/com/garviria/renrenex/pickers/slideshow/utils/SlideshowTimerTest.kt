package com.garviria.renrenex.pickers.slideshow.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The slideshow clock: one hold-then-transition segment per transition, then a final hold, the
 * whole timeline repeating; the time the editor injects picks the photo pair and the transition's
 * progress.
 */
class SlideshowTimerTest {
    private val eps = 1e-3f

    /** Three photos: two transitions of 0.3 s, each after a 2 s hold, then a last 2 s hold. */
    private fun timer(periodic: () -> Unit = {}, durations: MutableList<Float> = mutableListOf()) =
        SlideshowTimer(0.3f, 2f, 2, onPeriodicListener = periodic, onDurationUpdatedListener = { durations += it })
            .apply { changeMode(TimingMode.Injection) }

    private fun SlideshowTimer.at(time: Float): TimeCountData {
        setInjectionTime(time)
        return progressData
    }

    @Test
    fun injectedTimePicksThePairAndTheTransitionProgress() {
        var crossings = 0
        val timer = timer(periodic = { crossings++ })
        assertEquals(6.6f, timer.duration, eps)

        timer.at(1f).let {
            assertEquals(0, it.periodCount)
            assertEquals(0f, it.normalizedProgress, eps)
            assertTrue(it.isOnPeriodic)
        }
        timer.at(2.15f).let {
            assertEquals(0, it.periodCount)
            assertEquals(0.5f, it.normalizedProgress, eps)
            assertFalse(it.isOnPeriodic)
        }
        timer.at(2.3f + 2.15f).let {
            assertEquals(1, it.periodCount)
            assertEquals(0.5f, it.normalizedProgress, eps)
            assertTrue(it.isOnPeriodic)
        }
        // The last segment only holds the last photo.
        assertEquals(2, timer.at(6f).periodCount)
        assertEquals(0f, timer.at(6.5f).normalizedProgress, eps)
        assertEquals(3, crossings)
    }

    @Test
    fun timelineRepeatsAndFollowsIntervalAndPhotoCount() {
        val durations = mutableListOf<Float>()
        val timer = timer(durations = durations)
        // Past the end the timeline starts over.
        timer.at(6.6f + 2.15f).let {
            assertEquals(0, it.periodCount)
            assertEquals(0.5f, it.normalizedProgress, eps)
        }

        timer.updateIntervalTime(1f)
        assertEquals(2 * 1.3f + 1f, timer.duration, eps)
        assertEquals(1, timer.at(1.3f + 1.15f).periodCount)

        timer.setTransitionCount(0)
        assertEquals(1f, timer.duration, eps)
        assertEquals(listOf(6.6f, 3.6f, 1f), durations.map { Math.round(it * 10) / 10f })
    }
}
