/*
 * Checks event keys against fixed time windows; TimeUtil.isInFuture parses and compares the times.
 */
package com.garviria.util.config

import com.garviria.util.TimeUtil

object EventAvailability {

    private val XMAS_PERIOD = TimePeriod(end = "2023-12-31 23:59:59")

    private val ONBOARDING_PERIOD = TimePeriod(end = "2023-11-21 23:59:59")

    private val periodsByEvent: Map<String, TimePeriod> = mapOf(
        "event_xmas_assets_2023" to XMAS_PERIOD,
        "event_xmas_shape_grids_2022" to XMAS_PERIOD,
        "event_xmas_cutout_shapes_2023" to XMAS_PERIOD,
        "event_onboarding_2023" to ONBOARDING_PERIOD
    )

    /**
     * Returns true for unknown keys and false when no end is set; otherwise it returns true when
     * the end is not in the future.
     */
    fun isBeforeEnd(key: String): Boolean {
        val period = periodsByEvent[key] ?: return true
        val end = period.end ?: return false
        return TimeUtil.isInFuture(end, "yyyy-MM-dd HH:mm:ss").not()
    }

    fun isAfterStart(key: String): Boolean {
        val period = periodsByEvent[key] ?: return false
        val start = period.start ?: return true
        return TimeUtil.isInFuture(start, "yyyy-MM-dd HH:mm:ss").not()
    }

    /**
     * True for a known key whose start is reached or absent and whose end still lies in the
     * future; unknown keys give false.
     */
    fun isWithinPeriod(key: String): Boolean {
        return periodsByEvent[key] != null && isAfterStart(key) && !isBeforeEnd(key)
    }

    private data class TimePeriod(val start: String? = null, val end: String? = null)
}
