/*
 * A Paint that shades anything drawn with it using the checkerboard drawable, tiled in both
 * directions. It is antialiased and dithered, and setTextureScale changes the tile size.
 */
package com.garviria.renrenex.cutout.view

import android.content.Context
import android.graphics.BitmapShader
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import androidx.core.content.res.ResourcesCompat
import com.garviria.renrenex.cutout.R
import com.garviria.util.android.ext.toBitmap

/**
 * Paint that fills with a repeating texture bitmap.
 */
class MaskBrushPaint(context: Context) : Paint() {

    /**
     * The drawable is loaded once per instance; the non-null assertion throws if the resource
     * can't be loaded.
     */
    private val shader = BitmapShader(
        ResourcesCompat.getDrawable(
            context.resources,
            R.drawable.checkerboard,
            null
        )!!.toBitmap(),
        Shader.TileMode.REPEAT, Shader.TileMode.REPEAT
    )

    init {
        isAntiAlias = true
        isDither = true

        setShader(shader)
    }

    /**
     * A fresh matrix replaces any earlier one, so each scale is absolute, not cumulative: 2f
     * doubles the tile size compared with 1f.
     */
    fun setTextureScale(scale: Float) {
        val matrix = Matrix()
        matrix.setScale(scale, scale)
        shader.setLocalMatrix(matrix)
    }
}
