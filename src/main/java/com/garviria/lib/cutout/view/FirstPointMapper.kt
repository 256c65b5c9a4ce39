/*
 * Maps a touch event to its index-0 pointer's position; an event without pointers throws.
 */
package com.garviria.lib.cutout.view

import com.renrenex.gesture.core.Point2D
import com.renrenex.gesture.core.TouchEvent
import io.reactivex.functions.Function

internal object FirstPointMapper : Function<TouchEvent, Point2D> {
  override fun apply(event: TouchEvent): Point2D {
    return event.pointers[0].position
  }
}
