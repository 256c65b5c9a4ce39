/*
 * True only when both events of the pair carry exactly one pointer; NotSingleTouchFilter is its
 * negation.
 */
package com.garviria.lib.cutout.view

import com.renrenex.gesture.core.TouchEvent
import io.reactivex.functions.Predicate

internal object SingleTouchFilter : Predicate<Pair<TouchEvent, TouchEvent>> {

  override fun test(events: Pair<TouchEvent, TouchEvent>): Boolean {
    return (events.first.pointers.size == 1
      && events.second.pointers.size == 1)
  }
}
