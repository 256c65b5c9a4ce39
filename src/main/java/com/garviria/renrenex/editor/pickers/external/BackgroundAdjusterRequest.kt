package com.garviria.renrenex.editor.pickers.external

import com.garviria.renrenex.model.collage.Collage

/**
 * This class contains the data for the BackgroundAdjuster editor request.
 */
data class BackgroundAdjusterRequest(val collage: Collage)
