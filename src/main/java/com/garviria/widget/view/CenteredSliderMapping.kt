package com.garviria.widget.view

/**
 * Maps centered slider.
 *
 * @param minValue the minimum value that the slider can output
 * @param maxValue the maximum value that that the slider can output
 */
class CenteredSliderMapping(private val minValue: Float, private val maxValue: Float) : SliderMapping {

    override fun positionToValue(thumbPosition: Int, sliderLeft: Int, sliderRight: Int): Float {
        // Integer division, so with left 0 and right 101 the center is 50.
        val sliderCenter = (sliderRight + sliderLeft) / 2

        /*
         * ---------------| ---------------;
         * |            center           |
         * left                        right
         *
         * left < thumb < center is negative
         *
         */
        return when {
            // With left 0, right 200 and min -1, thumb 50 gives (100-50)/100 * -1 = -0.5.
            thumbPosition < sliderCenter -> {
                ((sliderCenter - thumbPosition).toFloat() / (sliderCenter - sliderLeft)) * minValue
            }
            // Thumb 150 gives (150-100)/100 * max; with max 1 that is 0.5.
            thumbPosition > sliderCenter -> {
                ((thumbPosition - sliderCenter).toFloat() / (sliderRight - sliderCenter)) * maxValue
            }
            else -> {
                0F
            }
        }
    }

    /**
     * The span always runs between the center and the thumb, on whichever side the thumb is.
     */
    override fun lowerClamp(thumbPosition: Int, sliderLeft: Int, sliderRight: Int): Int {
        val sliderCenter = (sliderRight + sliderLeft) / 2
        return if (thumbPosition > sliderCenter) {
            sliderCenter
        } else {
            thumbPosition
        }
    }

    override fun upperClamp(thumbPosition: Int, sliderLeft: Int, sliderRight: Int): Int {
        val sliderCenter = (sliderRight + sliderLeft) / 2
        return if (thumbPosition < sliderCenter) {
            sliderCenter
        } else {
            thumbPosition
        }
    }

    override fun valueToPosition(value: Float, sliderLeft: Int, sliderRight: Int): Int {
        val sliderCenter = (sliderRight + sliderLeft) / 2

        return when {
            value > 0 -> {
                // Positive value means end point can reach to sliderRight
                sliderCenter + (((value / maxValue) * (sliderRight - sliderCenter)).toInt())
            }
            value < 0 -> {
                // Negative value means end point can reach to sliderLeft
                sliderCenter + ((-value / minValue) * (sliderCenter - sliderLeft)).toInt()
            }
            else -> {
                sliderCenter
            }
        }
    }
}
