package com.garviria.renrenex.editor.layoutpicker.fastmode

/**
 * Width over height of the app's collage shapes; portrait is the ratio of CanvasSize.PortraitSize.
 */
object ApplicationRatio {
    const val portrait = 0.8f
}
