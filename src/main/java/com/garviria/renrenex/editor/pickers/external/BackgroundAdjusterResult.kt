package com.garviria.renrenex.editor.pickers.external

import com.garviria.renrenex.model.collage.BackgroundTransformation

/**
 * This class contains the data for the BackgroundAdjuster editor result.
 */
data class BackgroundAdjusterResult(val transformation: BackgroundTransformation)
