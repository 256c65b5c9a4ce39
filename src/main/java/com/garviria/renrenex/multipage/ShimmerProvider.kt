package com.garviria.renrenex.multipage

import android.content.Context
import androidx.core.content.ContextCompat
import com.facebook.shimmer.Shimmer

/**
 * Each shimmer is built once on first request and then reused. Only the first caller's context is
 * used to resolve the colours.
 */
object ShimmerProvider {

    private var darkShimmer: Shimmer? = null

    private var lightShimmer: Shimmer? = null

    private fun buildLightShimmer(context: Context): Shimmer = Shimmer.ColorHighlightBuilder()
        .f(1f)
        .x(ContextCompat.getColor(context, R.color.shimmer_base))
        .y(ContextCompat.getColor(context, R.color.shimmer_highlight_light))
        .i(0.35f)
        .o(0.1f)
        .j(2_000)
        .build()

    /**
     * Differs from the light shimmer only in its highlight colour and the i value, 0.7 against
     * 0.35.
     */
    private fun buildDarkShimmer(context: Context): Shimmer = Shimmer.ColorHighlightBuilder()
        .f(1f)
        .x(ContextCompat.getColor(context, R.color.shimmer_base))
        .y(ContextCompat.getColor(context, R.color.shimmer_highlight_dark))
        .i(0.7f)
        .o(0.1f)
        .j(2_000)
        .build()

    fun getLightShimmer(context: Context): Shimmer =
        lightShimmer ?: buildLightShimmer(context).also { lightShimmer = it }

    fun getDarkShimmer(context: Context): Shimmer =
        darkShimmer ?: buildDarkShimmer(context).also { darkShimmer = it }
}
