package com.garviria.renrenex.collageview

import android.graphics.Paint

/**
 * The paints and sizes shared by the scrap renderers' outline, highlight and debug drawing: the
 * same ones [CollageScrapRenderer] draws its highlight with.
 */
object ScrapDefaults {

    class Dimensions(val shadowPaddingPx: Float)

    /** The outline's corner radius follows the highlight's. */
    val dimensions: Dimensions by lazy {
        Dimensions(shadowPaddingPx = CollageScrapRenderer.renderSettings.cornerRadius)
    }

    fun strokePaint(): Paint = CollageScrapRenderer.strokePaint

    fun fillPaint(): Paint = CollageScrapRenderer.fillPaint

    fun shadowPaint(): Paint = CollageScrapRenderer.shadowPaint
}
