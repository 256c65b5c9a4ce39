/*
 * Computes slideshow transition progress from the clock or from an injected time. Each cycle lasts
 * intervalTime plus transitionTime seconds. Progress stays 0 through the interval, then climbs
 * toward 1 across the transition, either linearly or along a quarter sine. In Timer mode, each
 * read of progressData measures the seconds since startTime, wrapped by duration. In Injection
 * mode it uses the time last given to setInjectionTime. changeMode restarts the clock for Timer
 * and clears the injected time otherwise.
 */
package com.garviria.renrenex.pickers.slideshow.utils

import kotlin.math.PI
import kotlin.math.sin

class TimeProgressController(
    private var intervalTime: Float, private val transitionTime: Float = 0.5f,
    private var interpolator: Interpolator2 = Interpolator2.Linear,
) : ProgressController {
    private var lastProgress = 0f
    private var progress = 0f
    private var injectionTime = 0f
    override var duration: Float = intervalTime + transitionTime
    private var mode: TimingMode = TimingMode.Timer
    private var startTime: Long = System.currentTimeMillis()
    private fun computeProgress(time: Float): Float {
        val result = when {
            time < intervalTime -> 0f

            else -> {
                val remaining = time - intervalTime
                when (interpolator) {
                    // For example, with intervalTime 3, transitionTime 0.5 and time 3.25,
                    // remaining is 0.25. That gives 0.5 for Linear and about 0.707 for Sin.
                    Interpolator2.Linear -> remaining / transitionTime
                    Interpolator2.Sin ->
                        sin(remaining / transitionTime * (PI / 2)).toFloat()
                }
            }
        }
        return result
    }

    override val progressData: TimeCountData
        get() = if (getMode() == TimingMode.Injection) {
            TimeCountData(computeProgress(injectionTime), false)
        } else {
            val currentTime = System.currentTimeMillis()
            val elapsed = currentTime - startTime
            lastProgress = progress
            // Milliseconds become seconds, and the modulo restarts each cycle at 0. For example,
            // 7.2 seconds with a duration of 3.5 gives 0.2.
            progress = elapsed / 1000f % duration
            TimeCountData(computeProgress(progress), false)
        }

    override fun setInjectionTime(timeSecond: Float) {
        injectionTime = timeSecond % duration
    }

    override fun changeMode(mode: TimingMode) {
        super.changeMode(mode)
        if (mode == TimingMode.Timer)
            startTime = System.currentTimeMillis()
        else
            injectionTime = 0f
    }

    fun getMode() = mode
    fun updateIntervalTime(intervalTime: Float) {
        this.intervalTime = intervalTime
        duration = intervalTime + transitionTime
    }

    override fun setMode(mode: TimingMode) {
        this.mode = mode
    }

    override fun start() {
        startTime = System.currentTimeMillis()
    }

    override fun stop() {
        startTime = 0L
        injectionTime = 0f
    }
}
