/*
 * Immutable border settings: type, colour, shadow and apply-all flags and optional texture URL,
 * defaulting to no border.
 */
package com.garviria.renrenex.model

import com.garviria.renrenex.model.collage.scrap.BorderModel

data class BorderState(
	val type: BorderModel.BorderType = BorderModel.BorderType.NONE,
	val borderColor: Int = 0,
	val hasShadow: Boolean = false,
	val hasApplyAll: Boolean = false,
	val textureUrl: String? = null
)
