/*
 * Pairs a collage project id with an optional existing slideshow configuration.
 */
package com.garviria.renrenex.editor.pickers.external

import slideshow.SlideshowConfiguration

data class SlideshowEditorRequest(
    val collageProjectId: Long,
    val configurationModel: SlideshowConfiguration?
)
