/*
 * Scales a length by the collage's shorter side, relative to a fixed 375-unit reference size.
 */
package com.garviria.renrenex.pickers.animation.util

import com.garviria.renrenex.pickers.animation.builtin.factory.AnimationEvaluatorFactory.Context

fun Float.scaleToCollage(androidCollageWidth: Float, androidCollageHeight: Float): Float {
    // Example: 100f.scaleToCollage(750f, 1000f) takes min 750, so 750 / 375 * 100 = 200.
    return minOf(androidCollageWidth, androidCollageHeight) / androidCollageSize * this
}

fun Float.scaleToContext(context: Context): Float {
    return scaleToCollage(context.width.toFloat(), context.height.toFloat())
}

private const val androidCollageSize = 375f
