/*
 * True for a touch-event pair when either event lacks exactly two pointers; the negation of
 * TwoTouchFilter.
 */
package com.garviria.lib.cutout.view

import com.renrenex.gesture.core.TouchEvent
import io.reactivex.functions.Predicate

internal object NotTwoTouchFilter : Predicate<Pair<TouchEvent, TouchEvent>> {
  override fun test(events: Pair<TouchEvent, TouchEvent>): Boolean {
    return (events.first.pointers.size != 2
      || events.second.pointers.size != 2)
  }
}
