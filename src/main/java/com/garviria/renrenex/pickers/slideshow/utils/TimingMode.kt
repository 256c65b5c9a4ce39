/*
 * Chooses whether TimeProgressController reads the clock or an injected time.
 */
package com.garviria.renrenex.pickers.slideshow.utils

enum class TimingMode {
    Timer,
    Injection
}
