/*
 * True for a touch-event pair when either event lacks exactly one pointer; the negation of
 * SingleTouchFilter.
 */
package com.garviria.lib.cutout.view

import com.renrenex.gesture.core.TouchEvent
import io.reactivex.functions.Predicate

internal object NotSingleTouchFilter : Predicate<Pair<TouchEvent, TouchEvent>> {
  override fun test(events: Pair<TouchEvent, TouchEvent>): Boolean {
    return (events.first.pointers.size != 1
      || events.second.pointers.size != 1)
  }
}
