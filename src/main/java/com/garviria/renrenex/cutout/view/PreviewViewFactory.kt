/*
 * Supplies a new MaskBrushPaint built from the given view's context on every call.
 */
package com.garviria.renrenex.cutout.view

private class PreviewViewFactory(private val view: MaskBrushImageView) : () -> MaskBrushPaint {
    override fun invoke(): MaskBrushPaint = MaskBrushPaint(view.context)
}
