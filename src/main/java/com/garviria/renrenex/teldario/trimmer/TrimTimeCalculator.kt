/*
 * Maps media times to pixels and back, linearly, at pixelsPerSecond. A clip shorter than
 * maxDuration fills thumbSliderWidth; a longer one spreads 30 seconds across that width. For
 * example, with width 600 and a long clip, the rate is 20 px/s, so 4.5 s maps to 90 px.
 */
package com.garviria.renrenex.teldario.trimmer

import com.garviria.common.MediaTime

class TrimTimeCalculator {
    var currentTime = MediaTime.BEGINNING
    var timelineLength = VideoTrimView.minDuration
    var thumbSliderWidth = 0

    val pixelsPerSecond: Float
        get() {
            return if (currentTime < VideoTrimView.maxDuration) {
                thumbSliderWidth.toFloat() / currentTime.timeInSecond
            } else {
                thumbSliderWidth.toFloat() / 30f
            }
        }

    fun timeToPosition(time: MediaTime): Float {
        return time.timeInSecond * pixelsPerSecond
    }

    fun positionToTime(positionX: Float): MediaTime {
        return MediaTime.Second(positionX / pixelsPerSecond)
    }
}
