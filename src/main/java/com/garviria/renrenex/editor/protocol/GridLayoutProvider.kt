/*
 * Builds grid layouts for a canvas from photo sizes, with a separate fallback generator returning
 * the same list type.
 */
package com.garviria.renrenex.editor.protocol

import com.garviria.common.CBRectF
import com.garviria.common.CBSizeF
import com.garviria.renrenex.model.collage.CollageGridModel

interface GridLayoutProvider {

    fun generateGrids(canvas: CBRectF, photoSizes: List<CBSizeF>): List<CollageGridModel>

    fun generateFallbackGrids(canvas: CBRectF, photoSizes: List<CBSizeF>): List<CollageGridModel>
}
