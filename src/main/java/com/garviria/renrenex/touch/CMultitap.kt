package com.garviria.renrenex.touch

/**
 * Represent the results from multiple touches (possibly up and down).
 */
data class CMultitap(val taps: List<CTap>) {
    /**
     * Shows every tap, each as printed by CTap.
     */
    override fun toString(): String = "CMultitap(taps=$taps)"
}
