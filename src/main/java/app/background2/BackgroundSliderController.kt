/*
 * Maps a seek bar's integer progress to a background scale from a minimum up to 4, using two
 * straight-line pieces that meet at scale 1 at the default progress. The range is picked by
 * background type on first use. For patterns, values near 1 are snapped to exactly 1 with haptic
 * feedback. progressFor and valueFor convert in opposite directions over the same two pieces.
 */
package app.background2

import android.widget.SeekBar
import com.garviria.renrenex.model.collage.Background
import com.garviria.widget.view.MenuMarker

/**
 * Background fill slider (scale) controller
 *
 * specially handling image and pattern
 */

private const val HAPTIC_MATCH_RANGE = 0.05f

internal class BackgroundSliderController(
    seekBarView: SeekBar,
    backgroundType: Background.BackgroundType
) : MenuMarker<Float, BackgroundSliderController.NonLinearProgressRange>(seekBarView) {
    /**
     * Only patterns get snapping in normalizeValue; images and other types pass values through.
     */
    private val isPattern = backgroundType == Background.BackgroundType.Pattern

    /**
     * Built on the first read of range. Images use 1 as both minimum and default, at progress 0;
     * other types span 0.5 to 1 below progress 50.
     */
    private val rangeValue = lazy {
        if (backgroundType == Background.BackgroundType.Image) {
            NonLinearProgressRange(minValue = 1f, defaultProgress = 0)
        } else {
            NonLinearProgressRange(minValue = 0.5f, defaultProgress = 50)
        }
    }

    // Patterns snap to the default scale near 1
    override fun normalizeValue(value: Float) = if (!isPattern) {
        value
    } else if (value in 1 - HAPTIC_MATCH_RANGE..1 + HAPTIC_MATCH_RANGE) {
        performHapticFeedback()
        1f
    } else {
        // Outside the band the haptics triggered flag is cleared before the value is returned
        // unchanged.
        haptics.setTriggered(false)
        value
    }

    override val range: NonLinearProgressRange get() = rangeValue.value

    class NonLinearProgressRange(
        minValue: Float = 0.5f,
        defaultProgress: Int = 50
    ) : MenuMarker.Range<Float>(
        minValue = minValue,
        defaultValue = 1f,
        maxValue = 4f,
        defaultProgress = defaultProgress,
    ) {

        /**
         * Scale per progress unit above the default: the span 4 − 1 divided by the progress units
         * from defaultProgress to maxProgress.
         */
        private val upperStep = (maxValue - defaultValue) / (maxProgress - defaultProgress)
        /**
         * Scale per progress unit below the default, spreading minValue..1 over
         * minProgress..defaultProgress.
         */
        private val lowerStep = (defaultValue - minValue) / (defaultProgress - minProgress)

        override fun progressFor(value: Float): Int {
            val step: Float
            val baseValue: Float
            val baseProgress: Int

            // Values at or above 1 are measured from the default point, lower values from the
            // minimum point.
            if (value >= defaultValue) {
                step = upperStep
                baseValue = defaultValue
                baseProgress = defaultProgress
            } else {
                step = lowerStep
                baseValue = minValue
                baseProgress = minProgress
            }

            // toInt truncates toward zero, so a value between steps maps to the lower progress;
            // 2.5 gives defaultProgress plus 1.5 / upperStep, cut to an integer.
            val progress = ((value - baseValue) / step).toInt() + baseProgress

            // Out-of-range values clamp to the seek bar ends.
            return progress.coerceIn(minProgress, maxProgress)
        }

        override fun valueFor(progress: Int): Float {
            val step: Float
            val baseValue: Float
            val deltaProgress: Int

            if (progress >= defaultProgress) {
                step = upperStep
                baseValue = defaultValue
                deltaProgress = progress - defaultProgress
            } else {
                step = lowerStep
                baseValue = minValue
                deltaProgress = progress - minProgress
            }

            // Inverse of progressFor: defaultProgress yields exactly 1 and minProgress yields
            // minValue.
            val value = baseValue + deltaProgress * step

            return value.coerceIn(minValue, maxValue)
        }
    }
}
