/*
 * Bundles a collage, an update target and an initial color value.
 */
package com.garviria.renrenex.editor.pickers.external

import com.garviria.renrenex.model.collage.Collage

data class ColorEditorRequest(val collage: Collage, val updateTarget: UpdateTarget, val initColor: Int)
