/*
 * Asynchronously resolves image sizes, each method returning a Single of CBSizeF; all but the
 * first start from an original integer size plus a crop, mask, clipping path or stencil.
 */
package com.garviria.renrenex.editor.protocol

import com.garviria.common.CBCrop
import com.garviria.common.CBSize
import com.garviria.common.CBSizeF
import com.garviria.common.CBStencil
import com.garviria.renrenex.model.collage.scrap.ClippingPathModel
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import io.reactivex.Single

interface ScrapSizeProvider {

    /**
     * Works from the whole scrap model instead of an original size.
     */
    fun resolveSizeForScrap(model: ImageScrapModel): Single<CBSizeF>

    fun resolveSizeForCrop(originalSize: CBSize, crop: CBCrop): Single<CBSizeF>

    fun resolveSizeForMask(originalSize: CBSize, sourceUrl: String, maskUrl: String): Single<CBSizeF>

    fun resolveSizeForClippingPath(originalSize: CBSize, clippingPathModel: ClippingPathModel): Single<CBSizeF>

    fun resolveSizeForStencil(originalSize: CBSize, stencil: CBStencil): Single<CBSizeF>
}
