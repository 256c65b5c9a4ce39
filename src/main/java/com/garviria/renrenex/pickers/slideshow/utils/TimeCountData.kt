/*
 * A snapshot of progress from a controller. ZERO is a fixed all-zero, non-periodic value.
 */
package com.garviria.renrenex.pickers.slideshow.utils

data class TimeCountData(
    val normalizedProgress: Float,
    val isOnPeriodic: Boolean,
    val periodCount: Int = 0
) {
    companion object {
        val ZERO = TimeCountData(0f, false, 0)
    }
}
