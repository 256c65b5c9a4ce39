/*
 * Holds a cutout editor's output: clipping path, mask URL and optional stencil and crop.
 */
package com.garviria.renrenex.editor.pickers.external

import com.garviria.common.CBCrop
import com.garviria.common.CBStencil
import com.garviria.renrenex.model.collage.scrap.ClippingPathModel

data class CutoutResult(
	val clippingPathModel: ClippingPathModel,
	val maskUrl: String,
	val cbStencil: CBStencil?,
	val cbCrop: CBCrop?,
){

	/**
	 * True when any field is non-empty or non-null.
	 */
	fun hasChanges(): Boolean{
		return !clippingPathModel.isEmpty() || maskUrl.isNotEmpty() || cbStencil != null || cbCrop != null
	}
}
