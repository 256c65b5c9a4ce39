package com.garviria.renrenex.teldario.trimmer

import com.garviria.common.MediaTime

/**
 * Picks the initial pixel layout (window offset, slider position, selected position) for a trim
 * range. When the video or the end time fits within maxDuration, the first two branches give the
 * same result: no offset, with positions taken directly from the times. When the start lies in the
 * last maxDuration, the window shifts to videoLength - maxDuration and positions are made relative
 * to it. Otherwise the window starts at startTime, the slider is 0, and the selection is the
 * range's length.
 */
fun createLayout(
    videoLength: MediaTime,
    startTime: MediaTime,
    endTime: MediaTime,
    calculator: TrimTimeCalculator
): InitSetting {
    if (videoLength <= VideoTrimView.maxDuration) {
        val sliderWidth = calculator.timeToPosition(startTime)
        val selectedWidth = calculator.timeToPosition(endTime)
        return InitSetting(0f, sliderWidth, selectedWidth)
    } else if (endTime <= VideoTrimView.maxDuration) {
        val selectedWidth = calculator.timeToPosition(endTime)
        val sliderWidth = calculator.timeToPosition(startTime)
        return InitSetting(0f, sliderWidth, selectedWidth)
    } else if (videoLength - startTime <= VideoTrimView.maxDuration) {
        // For example, with startTime = videoLength - maxDuration/2, start becomes maxDuration/2
        // past the shifted window.
        val offset = videoLength - VideoTrimView.maxDuration
        val start = startTime - offset
        val end = endTime - offset

        val windowWidth = calculator.timeToPosition(offset)
        val sliderWidth = calculator.timeToPosition(start)
        val selectedWidth = calculator.timeToPosition(end)
        return InitSetting(windowWidth, sliderWidth, selectedWidth)
    } else {
        val windowWidth = calculator.timeToPosition(startTime)
        val sliderWidth = 0f
        val selected = calculator.timeToPosition(endTime - startTime)
        return InitSetting(windowWidth, sliderWidth, selected)
    }
}
