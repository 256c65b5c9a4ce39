package com.garviria.renrenex.editor.gesture

/**
 * Gesture mode: [DRAG_MODE], [FLICK_MODE], and [PINCH_MODE]
 */
enum class GestureMode { DRAG_MODE, FLICK_MODE, PINCH_MODE }
