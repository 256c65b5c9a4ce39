/*
 * A function object that builds a new MaskBrushPaint from the image view's context on every call.
 */
package com.garviria.renrenex.cutout.view

internal class MaskBrushPaintFactory(
    private val imageView: MaskBrushImageView
) : () -> MaskBrushPaint {

    override fun invoke(): MaskBrushPaint {
        return MaskBrushPaint(imageView.context)
    }
}
