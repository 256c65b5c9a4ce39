package com.garviria.renrenex.util.experiment

import android.graphics.Color

/**
 * Properties that override those of an existing template.
 * This is the model [ExperimentTemplates] uses for its experiment templates.
 */
data class ExperimentTemplateOverriddenData(
    val imgUrl: String?,
    val effectId: Int,
    val alpha: Float = 0.7f,
    val color: Int = Color.WHITE,
    val speed: Float = 0.08f,
    val numberOfLayers: Float = 8f,
)
