/*
 * Adapts a shape view and a crop view into a Fetcher. events reads the current stencil afresh on
 * each access, and createEvent wraps the crop view's normalized area together with the given event
 * name.
 */
package com.garviria.renrenex.cutout.view

import com.garviria.common.CBCrop
import com.garviria.renrenex.cutout.domain.Fetcher
import com.garviria.widget.view.crop.ImageCropView
import cutout.params.CustomCrop
import cutout.params.StencilCut

class StencilCutoutSource(
    private val shapeView: ShapeCutoutImageView,
    private val cropView: ImageCropView
) : Fetcher {
    override val events: StencilCut
        get() = StencilCut(shapeView.getCurrentStencil())

    override fun createEvent(eventName: String): CustomCrop {
        return CustomCrop(false, 0f, CBCrop(cropView.getNormalizedArea()), eventName)
    }
}
