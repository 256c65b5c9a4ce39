package com.garviria.widget.view

/**
 * Maps a linear slider.
 *
 * @param maxValue The max value that the slider can output
 */
class LinearSliderMapping(private val maxValue: Float) : SliderMapping {

    /**
     * The getter of the "value" of the slider.
     * @param thumbPosition the position of the thumb
     * @param sliderLeft the left limit of the thumb
     * @param sliderRight the right limit of the thumb
     * @return the "value" of the slider that a listener would receive
     */
    override fun positionToValue(thumbPosition: Int, sliderLeft: Int, sliderRight: Int): Float {
        // With left 10, right 110 and max 2, thumb 60 gives 50 * 0.02 = 1.0. This needs
        // sliderRight != sliderLeft.
        return (thumbPosition - sliderLeft) * (maxValue / (sliderRight - sliderLeft))
    }

    /**
     * The span always runs from the left edge to the thumb.
     */
    override fun lowerClamp(thumbPosition: Int, sliderLeft: Int, sliderRight: Int): Int {
        return sliderLeft
    }

    override fun upperClamp(thumbPosition: Int, sliderLeft: Int, sliderRight: Int): Int {
        return thumbPosition
    }

    override fun valueToPosition(value: Float, sliderLeft: Int, sliderRight: Int): Int {
        // toInt truncates, so 1.0 maps back to 10 + 50 = 60.
        return sliderLeft + ((value / maxValue) * (sliderRight - sliderLeft)).toInt()
    }
}
