/*
 * Returns a fresh green Paint with text size 24 and stroke width 5 on each call; being private, it
 * is usable only in this file.
 */
package com.garviria.renrenex.doodle.view

import android.graphics.Color
import android.graphics.Paint

private object HighlightPaintProvider : () -> Paint {
    override fun invoke(): Paint {
        return Paint().apply {
            color = Color.GREEN
            textSize = 24f
            strokeWidth = 5f
        }
    }
}
