package com.garviria.renrenex.touch

import io.reactivex.Observable

/** The touch of one pointer in an event: callers name [CTouch] under these names. */
typealias TouchPoint = CTouch
typealias CTouch2 = CTouch
typealias CTouchPointer = CTouch

/** The events of one gesture, from first down to last up. */
typealias CGesture = Observable<CTouchEvent>

typealias Press = CPress
typealias Tap = CTap
typealias Multitap = CMultitap
