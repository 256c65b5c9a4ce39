/*
 * Chooses the easing curve TimeProgressController applies during a transition.
 */
package com.garviria.renrenex.pickers.slideshow.utils

enum class Interpolator2 {
    Linear,
    Sin
}
