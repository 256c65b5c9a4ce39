package app.interpolator

import android.view.animation.Interpolator
import com.garviria.common.MediaTime

/**
 * A [Track] backed by [KeyframeTrack] that defers instantiation until the
 * first [putSample] call. Configuration calls ([setInterpolator],
 * [setExtrapolateEnd], [setSmooth]) are buffered and replayed onto the
 * inner [KeyframeTrack] at creation time.
 */
class DeferredKeyframeTrack(
    private val defaultValue: Float
) : Track {

    /**
     * Null until the first putSample. Until then duration is BEGINNING and every value is
     * defaultValue.
     */
    private var inner: KeyframeTrack? = null

    // Buffered configuration — applied at creation time
    private var pendingInterpolator: Interpolator? = null
    /**
     * Nothing here writes this, so the inner track always starts with extrapolateStart false.
     */
    private var pendingExtrapolateStart: Boolean = false
    private var pendingExtrapolateEnd: Boolean = true
    private var pendingSmooth: Boolean = false

    private fun getOrCreateInner(): KeyframeTrack {
        if (inner == null) {
            // The new track is seeded with defaultValue at BEGINNING, so a first sample at
            // BEGINNING is rejected unless override is set.
            inner = KeyframeTrack(defaultValue).apply {
                setInterpolator(pendingInterpolator)
                setExtrapolateStart(pendingExtrapolateStart)
                setExtrapolateEnd(pendingExtrapolateEnd)
                setSmooth(pendingSmooth)
            }
        }
        return inner!!
    }

    override fun getDuration(): MediaTime =
        inner?.getDuration() ?: MediaTime.BEGINNING

    override fun setInterpolator(value: Interpolator?) {
        val current = inner
        if (current != null) {
            current.setInterpolator(value)
        } else {
            // Buffer for later — applied to inner track at creation time
            pendingInterpolator = value
        }
    }

    override fun getInterpolator(): Interpolator? = inner?.getInterpolator() ?: pendingInterpolator

    override fun setExtrapolateStart(value: Boolean) {
        inner?.setExtrapolateStart(value) ?: run {
            pendingExtrapolateStart = value
        }
    }

    override fun setExtrapolateEnd(value: Boolean) {
        // setExtrapolateEnd returns Unit, so run executes only when inner is null.
        inner?.setExtrapolateEnd(value) ?: run {
            pendingExtrapolateEnd = value
        }
    }

    override fun getValue(globalTime: MediaTime): Float =
        inner?.getValue(globalTime) ?: defaultValue

    override fun setSmooth(value: Boolean) {
        inner?.setSmooth(value) ?: run {
            pendingSmooth = value
        }
    }

    override fun putSample(time: MediaTime, value: Float, override: Boolean) {
        getOrCreateInner().putSample(time, value, override)
    }
}
