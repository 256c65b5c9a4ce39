package app.interpolator

import android.view.animation.Interpolator
import com.garviria.common.MediaTime

interface Track {

    fun getDuration(): MediaTime

    fun getInterpolator(): Interpolator?
    fun setInterpolator(value: Interpolator?)
    fun setExtrapolateStart(value: Boolean)
    fun setExtrapolateEnd(value: Boolean)

    fun getValue(globalTime: MediaTime): Float

    fun setSmooth(value: Boolean)

    /**
     * With override false, KeyframeTrack rejects a sample at a time already used.
     */
    fun putSample(time: MediaTime, value: Float, override: Boolean = false)

    // The forms the builtin animation definitions call.

    fun addKeyframe(time: MediaTime, value: Float, override: Boolean = false) = putSample(time, value, override)

    fun setStartFromInitial(value: Boolean) = setExtrapolateStart(value)

    /** Keeps the last keyframe's value after the track ends. */
    fun setHoldEnd(value: Boolean) = setExtrapolateEnd(value)
}

/** The track's time curve, as the builtin animation definitions set it ('interpolator = x'). */
var Track.interpolator: Interpolator?
    get() = getInterpolator()
    set(value) = setInterpolator(value)
