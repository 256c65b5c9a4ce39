package app.gesture

/**
 * A gesture made of its one event: a tap, a long press or a hold.
 */
class SimpleGestureObservable(event: PointerEvent) : GestureEventProvider(event)
