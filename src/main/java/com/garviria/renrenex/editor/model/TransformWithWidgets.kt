package com.garviria.renrenex.editor.model

import com.garviria.renrenex.touch.CTouchTarget
import com.garviria.renrenex.touch.GestureTransform

/**
 * Copies every field of the wrapped transform, so it works anywhere a GestureTransform does, with
 * the touched widgets attached.
 */
class TransformWithWidgets(
    val transform: GestureTransform,
    val widgets: List<CTouchTarget>
) : GestureTransform(
    transform.move,
    transform.rotate,
    transform.scale,
    transform.event1,
    transform.event2,
    transform.touchCount
) {
    /** 0 for the gesture's first transform (start), 2 for its last (finish), 1 in between. */
    var state = 1

    fun start() {
        state = 0
    }

    fun finish() {
        state = 2
    }
}
