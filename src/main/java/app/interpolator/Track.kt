package app.interpolator

import android.view.animation.Interpolator
import com.garviria.common.MediaTime

interface Track {

    fun getDuration(): MediaTime

    fun setInterpolator(value: Interpolator?)
    fun setExtrapolateEnd(value: Boolean)

    fun getValue(globalTime: MediaTime): Float

    fun setSmooth(value: Boolean)

    /**
     * With override false, KeyframeTrack rejects a sample at a time already used.
     */
    fun putSample(time: MediaTime, value: Float, override: Boolean = false)
}
