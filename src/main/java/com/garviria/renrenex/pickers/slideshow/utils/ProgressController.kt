/*
 * Contract for sources of slideshow transition progress. changeMode defaults to calling setMode,
 * so implementations override it to add side effects.
 */
package com.garviria.renrenex.pickers.slideshow.utils

interface ProgressController {
    //Property
    val progressData: TimeCountData
    var duration: Float

    fun setInjectionTime(timeSecond: Float)

    //functions for configuration:
    fun changeMode(mode: TimingMode) {
        setMode(mode)
    }

    fun setMode(mode: TimingMode)

    fun start()
    fun stop()
}
