/*
 * Stores float keyframes by MediaTime and reads them by linear interpolation between neighbouring
 * samples. putSample appends a sample and marks the list unsorted, and lookups sort it lazily; the
 * duration is the latest sample's time. getValue can reshape time through the curve interpolator.
 * Unless start extrapolation is on, it then holds or extends the end segments; it also wraps time
 * into one duration so the track repeats.
 */
package app.interpolator

import android.view.animation.Interpolator
import com.garviria.common.MediaTime
import com.garviria.util.lerp

class KeyframeTrack(
    initialValue: Float = 1f
) : Track {

    /**
     * There is always a sample at BEGINNING, because putSample removes an entry only when it
     * replaces it at the same time; getValue's segment search relies on this.
     */
    private val samples: ArrayList<Pair<MediaTime, Float>> = arrayListOf(MediaTime.BEGINNING to initialValue)
    private var interpolator: Interpolator? = null
    private var extrapolateStart = false
    private var extrapolateEnd = true
    private var smooth = false
    private var sorted = false

    override fun getInterpolator(): Interpolator? = interpolator
    fun isSmooth(): Boolean = smooth
    fun isExtrapolateEnd(): Boolean = extrapolateEnd
    fun isExtrapolateStart(): Boolean = extrapolateStart

    override fun setExtrapolateStart(value: Boolean) {
        extrapolateStart = value
    }

    private fun sortSamples() {
        if (sorted) return
        if (samples.size > 1) {
            samples.sortWith(SampleTimeComparator())
        }
        sorted = true
    }

    private fun interpolateSegment(
        lo: Pair<MediaTime, Float>,
        hi: Pair<MediaTime, Float>,
        time: MediaTime,
    ): Float {
        // t is the fraction of the way from lo to hi, so time 50 between samples at 0 and 100
        // gives 0.5.
        val t = time.minus(lo.first).div(hi.first.minus(lo.first))
        return lerp(lo.second, hi.second, t, false)
    }

    private fun applyTimeInterpolator(time: MediaTime): MediaTime {
        val curveInterpolator = getInterpolator() ?: return time
        // Only times strictly inside (0, duration) are reshaped: with duration 1000 and time 250,
        // the curve gets 0.25 and its output is scaled back by 1000.
        if (time <= MediaTime.BEGINNING) return time
        val duration = getDuration()
        if (time >= duration) return time
        val normalizedTime = time.div(duration)
        val value = curveInterpolator.getInterpolation(normalizedTime)
        return duration.times(value)
    }

    override fun getDuration(): MediaTime {
        if (samples.isEmpty()) return MediaTime.BEGINNING
        sortSamples()
        return samples.last().first
    }

    override fun setInterpolator(value: Interpolator?) {
        interpolator = value
    }

    override fun setExtrapolateEnd(value: Boolean) {
        extrapolateEnd = value
    }

    override fun getValue(globalTime: MediaTime): Float {
        val duration = getDuration()

        if (!isExtrapolateStart()) {
            val t = when {
                getInterpolator() != null -> when {
                    globalTime >= duration -> duration
                    globalTime <= MediaTime.BEGINNING -> MediaTime.BEGINNING
                    else -> applyTimeInterpolator(globalTime)
                }
                else -> applyTimeInterpolator(globalTime)
            }

            // Before the start, smooth extends the line of the first segment; otherwise the first
            // value is held.
            if (t <= MediaTime.BEGINNING) {
                return if (isSmooth() && samples.size > 1) {
                    interpolateSegment(samples[0], samples[1], t)
                } else {
                    samples.first().second
                }
            }

            if (t >= duration) {
                val lastIndex = samples.size
                return if (isSmooth() && lastIndex > 1) {
                    interpolateSegment(samples[lastIndex - 2], samples[lastIndex - 1], t)
                } else {
                    samples.last().second
                }
            }
        }

        // edge case: only the sample at the beginning exists
        if (duration == MediaTime.BEGINNING) return samples[0].second

        // needs mod time to achieve interpolator looping.
        var t = scaleTime(globalTime, duration)
        // The wrap above started from globalTime, not the clamped t, so with start extrapolation
        // on, 2.5 durations reads the same point as 0.5 durations.
        t = applyTimeInterpolator(t)
        if (t == MediaTime.BEGINNING || samples.size == 1) return samples.first().second

        sortSamples()
        val last = samples.last()
        if (t >= last.first) return last.second

        // find segment
        val iter = samples.listIterator(samples.size)
        var lastIndex = -1
        while (iter.hasPrevious()) {
            // The first sample at or before t marks the segment start, and nextIndex after
            // previous() is that sample's own index: times 0, 100, 300 with t 150 give index 1.
            if (iter.previous().first <= t) {
                lastIndex = iter.nextIndex()
                break
            }
        }

        val lo = samples[lastIndex]

        // Without end extrapolation the track steps, holding lo's value until the next sample.
        if (!isExtrapolateEnd()) return lo.second
        return interpolateSegment(lo, samples[lastIndex + 1], t)
    }

    override fun setSmooth(value: Boolean) {
        smooth = value
    }

    override fun putSample(time: MediaTime, value: Float, override: Boolean) {
        // Negative times are rejected; a duplicate time throws unless override is true, and then
        // the old sample is replaced.
        require(time >= MediaTime.BEGINNING) { "time should be larger than 0f" }
        val idx = samples.indexOfFirst { it.first == time }
        if (idx != -1) {
            require(override) { "sample at the same time already existed" }
            samples.removeAt(idx)
        }
        samples.add(time to value)
        sorted = false
    }

    class SampleTimeComparator : Comparator<Pair<MediaTime, Float>> {
        override fun compare(o1: Pair<MediaTime, Float>, o2: Pair<MediaTime, Float>): Int {
            return compareValues(o1.first, o2.first)
        }
    }
}
