package com.garviria.renrenex.pickers.slideshow.utils

import app.util.sumOfFloats
import app.util.tryOrNull

/**
 * MenuMarker is a time util for repeat counting with transitions and source duration.
 *
 * The timeline is made of one segment per transition followed by a final constant segment,
 * and repeats over the total duration.
 */
class MenuMarker(
    private val transitionTime: Float,
    intervalTime: Float,
    numberOfTransitions: Int,
    private val onPeriodicListener: () -> Unit = {},
    private val onDurationUpdatedListener: (Float) -> Unit = {},
    private val onPlayingTimeUpdatedListener: (Float) -> Unit = {}
) : ProgressController {

    /**
     * Last computed progress data, returned while segments are rebuilt or when no segment matches.
     */
    private var state: TimeCountData = TimeCountData.ZERO
    private var startTime: Long = System.currentTimeMillis()

    private var intervalTime = intervalTime

    override var duration: Float = 0f
        set(value) {
            field = value
            onDurationUpdatedListener(value)
        }

    private var transitionCount = numberOfTransitions
    private val segments: MutableList<Segment> = mutableListOf()
    private var currentEvaluator: ProgressController? = null

    // on timer mode we should keep the time to when it start to counting
    private var currentTime = 0f
    // on injection mode we should keep the injected time
    private var injectedTime = 0f
    // playing flag, let progressData know it should keep counting up
    private var playing: Boolean = false

    // keep current time on pause
    private var pausedTime: Float = -1f
    private var rebuilding: Boolean = false
    private fun rebuildSegments(intervalTime: Float, transitionCount: Int) {

        // While the list is cleared and refilled, progressData returns the last state instead of
        // searching a partial list.
        rebuilding = true
        segments.clear()
        var startTime = 0f
        for (i in 0 until transitionCount) {
            val manager =
                Segment(startTime, TimeProgressController(intervalTime, transitionTime)).apply {
                    evaluator.changeMode(TimingMode.Injection)
                }
            // Each segment starts where the previous one ends, so the start times form a running
            // sum of durations.
            startTime += manager.duration
            segments.add(manager)
        }
        segments.add(
            Segment(startTime, ConstantProgressController(intervalTime, true)).apply {
                evaluator.changeMode(TimingMode.Injection)
            }
        )
        updateDuration()
        rebuilding = false
    }

    private fun updateDuration() {
        duration = segments.sumOfFloats { it.duration }
    }

    init {
        rebuildSegments(intervalTime, numberOfTransitions)
    }

    override val progressData: TimeCountData
        get() {
            // Avoid error on create new segments
            if (rebuilding) return state
            // elapsed time since start, wrapped to the total duration
            currentTime = (System.currentTimeMillis() - startTime) / 1000f % duration

            // return correct time for timer and injection time
            // if it is on playing update it from timer
            var time = when {
                !playing && pausedTime != -1f -> pausedTime
                mode == TimingMode.Injection -> injectedTime
                else -> currentTime
            }

            if (playing) onPlayingTimeUpdatedListener(time)

            var segment = tryOrNull {
                // Picks the segment whose start is the latest one not after time. If no segment
                // matches, for example when time is negative, last throws, and the previous state
                // is returned instead.
                segments.last { time >= it.startTime }
            } ?: return state

            // Converts to time relative to the segment's start.
            time -= segment.startTime

            val evaluator = segment.evaluator
            val segmentIndex = segments.indexOf(segment)

            // timer mode is mean using ProgressController default counter rule tp report progress
            // injection mode using injection time to report progress
            evaluator.setInjectionTime(time)

            // A change of evaluator means playback crossed into another segment. The old one is
            // stopped, the new one started, and the periodic listener fires once per crossing.
            val isOnPeriodic = currentEvaluator != evaluator
            if (isOnPeriodic) {
                currentEvaluator?.stop()
                evaluator.start()
                currentEvaluator = evaluator
                onPeriodicListener()
            }

            state = currentEvaluator!!.progressData.copy(
                isOnPeriodic = isOnPeriodic,
                periodCount = segmentIndex,
            )

            return state
        }

    override fun setInjectionTime(timeSecond: Float) {
        // Wraps past the total. With a duration of 10, an injected 23 becomes 3.
        injectedTime = timeSecond % duration
    }

    private var mode: TimingMode = TimingMode.Timer

    override fun setMode(mode: TimingMode) {
        this.mode = mode
    }

    override fun changeMode(mode: TimingMode) {
        super.changeMode(mode)
        segments.forEach {
            // Segments stay in injection mode whatever mode this marker uses, because they only
            // ever receive time pushed in from progressData.
            it.evaluator.changeMode(TimingMode.Injection)
        }
        mode.apply {
            if (this == TimingMode.Timer) {
                startTime = System.currentTimeMillis()
            }
            else{
                injectedTime = 0f
            }
        }
    }

    fun updateIntervalTime(intervalTime: Float) {
        this.intervalTime = intervalTime

        var startTime = 0f
        // Durations change with the interval, so every start time is recomputed in order from
        // zero.
        segments.forEach {
            it.startTime = startTime
            it.setIntervalTime(intervalTime)
            startTime += it.duration
        }
        updateDuration()
    }

    fun setTransitionCount(numberOfTransitions: Int){
        this.transitionCount = numberOfTransitions
        rebuildSegments(intervalTime, transitionCount)
    }

    fun seek(timeSecond: Float){
        if (playing) {
            // Moves the start back so elapsed time equals timeSecond. For example, 2.5 s puts the
            // start 2500 ms before now.
            startTime = System.currentTimeMillis() - (timeSecond * 1000).toLong()
        }
        else {
            pausedTime = timeSecond
        }
    }

    override fun start() {
        playing = true

        // If there's a seek time, start time should be current time subtract the seek time
        // If the seek time -1, just use current time
        startTime = when(pausedTime){
            -1f -> System.currentTimeMillis()
            else -> System.currentTimeMillis() - (pausedTime * 1000).toLong()
        }
        // Clears the pause marker so progressData follows the timer or injection again.
        pausedTime = -1f
    }

    override fun stop() {
        playing = false
        // Keeps the position at stop, so progressData reports it while paused and start() resumes
        // from it.
        pausedTime = when(mode){
            TimingMode.Injection -> injectedTime
            else -> currentTime
        }
    }

    companion object;

    private class Segment(var startTime: Float, val evaluator: ProgressController) {

        val duration: Float get() = evaluator.duration

        fun setIntervalTime(intervalTime: Float) {
            val evaluator = evaluator
            when (evaluator) {
                is TimeProgressController -> evaluator.updateIntervalTime(intervalTime)
                is ConstantProgressController -> evaluator.duration = intervalTime
            }
        }
    }
}
