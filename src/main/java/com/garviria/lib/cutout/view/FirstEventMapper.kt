/*
 * Maps a pair of touch events to its first element, for use as an Rx function.
 */
package com.garviria.lib.cutout.view

import com.renrenex.gesture.core.TouchEvent
import io.reactivex.functions.Function

internal object FirstEventMapper : Function<Pair<TouchEvent, TouchEvent>, TouchEvent> {
  override fun apply(pair: Pair<TouchEvent, TouchEvent>): TouchEvent {
    return pair.first
  }
}
