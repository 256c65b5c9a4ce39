/*
 * Wraps the slideshow configuration returned as a result.
 */
package com.garviria.renrenex.editor.pickers.external

import slideshow.SlideshowConfiguration

data class SlideshowEditorResult(
    val configurationModel: SlideshowConfiguration
)
