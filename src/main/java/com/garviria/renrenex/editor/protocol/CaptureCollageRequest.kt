/*
 * Carries a collage to capture, with its target width, height and folder name.
 */
package com.garviria.renrenex.editor.protocol

import com.garviria.renrenex.model.collage.Collage

data class CaptureCollageRequest constructor(
    val collage: Collage,
    val width: Int,
    val height: Int,
    val folderName: String
)
