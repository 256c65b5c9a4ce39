/*
 * A ProgressController whose progress never moves. progressData always reports 1, or 0 when
 * isZeroProgress is set, and is never periodic. The start, stop and injection calls do nothing.
 */
package com.garviria.renrenex.pickers.slideshow.utils

class ConstantProgressController(timeDuration : Float, private val isZeroProgress :Boolean) : ProgressController {
    override var duration: Float = timeDuration
    private var mode: TimingMode = TimingMode.Timer
    override val progressData: TimeCountData
        get() = TimeCountData(if(isZeroProgress) 0f else 1f, false)

    override fun setInjectionTime(timeSecond: Float) {}

    override fun changeMode(mode: TimingMode) {setMode(mode)}

    override fun setMode(mode: TimingMode) {this.mode = mode}

    override fun start() {}

    override fun stop() {}

}
