/*
 * Caches one light and one dark Shimmer, each built on first request with colors read from the
 * context passed then. Later calls return the cached instance and ignore their context, so later
 * theme changes never reach it. Both share base color, full base alpha, dropoff and duration. Only
 * the highlight differs: 0.35 alpha for light, 0.7 for dark.
 */
package com.garviria.renrenex.multipage

import android.content.Context
import androidx.core.content.ContextCompat
import com.facebook.shimmer.Shimmer

object ShimmerProvider {

    private var darkShimmer: Shimmer? = null

    private var lightShimmer: Shimmer? = null

    private fun buildLightShimmer(context: Context): Shimmer = Shimmer.ColorHighlightBuilder()
        .setBaseAlpha(1f)
        .setBaseColor(ContextCompat.getColor(context, R.color.shimmer_base))
        .setHighlightColor(ContextCompat.getColor(context, R.color.shimmer_highlight_light))
        .setHighlightAlpha(0.35f)
        .setDropoff(0.1f)
        .setDuration(2_000)
        .build()

    private fun buildDarkShimmer(context: Context): Shimmer = Shimmer.ColorHighlightBuilder()
        .setBaseAlpha(1f)
        .setBaseColor(ContextCompat.getColor(context, R.color.shimmer_base))
        .setHighlightColor(ContextCompat.getColor(context, R.color.shimmer_highlight_dark))
        .setHighlightAlpha(0.7f)
        .setDropoff(0.1f)
        .setDuration(2_000)
        .build()

    /**
     * The first call builds the Shimmer and stores it via also, and each later call returns that
     * stored instance.
     */
    fun getLightShimmer(context: Context): Shimmer =
        lightShimmer ?: buildLightShimmer(context).also { lightShimmer = it }

    fun getDarkShimmer(context: Context): Shimmer =
        darkShimmer ?: buildDarkShimmer(context).also { darkShimmer = it }
}
