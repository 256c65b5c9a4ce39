/*
 * Maps thumb positions in a left..right span to values and back; the clamps bound the segment from
 * the origin to the thumb.
 */
package com.garviria.widget.view

interface SliderMapping {
    fun positionToValue(thumbPosition: Int, sliderLeft: Int, sliderRight: Int): Float
    fun lowerClamp(thumbPosition: Int, sliderLeft: Int, sliderRight: Int): Int
    fun upperClamp(thumbPosition: Int, sliderLeft: Int, sliderRight: Int): Int
    fun valueToPosition(value: Float, sliderLeft: Int, sliderRight: Int): Int
}
