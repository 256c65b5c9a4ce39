/*
 * Draws a collage onto a given canvas, with a context for resources.
 */
package com.garviria.renrenex.collageview.capture

import android.content.Context
import android.graphics.Canvas
import com.garviria.renrenex.model.collage.Collage

interface CollageDrawer {
    fun draw(context: Context, canvas: Canvas, collage: Collage)
}
