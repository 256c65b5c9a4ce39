package com.garviria.renrenex.model.gson

import dev.drewhamilton.poko.Poko

/**
 * A scrap's frame: its center and base size, and its distances to the top, bottom, left and right
 * edges it is aligned to.
 */
@Poko
class FrameModel(
    val centerX: Float,
    val centerY: Float,
    val baseWidth: Float,
    val baseHeight: Float,
    val top: Float = 0f,
    val bottom: Float = 0f,
    val left: Float = 0f,
    val right: Float = 0f
)
