package app.gesture

/**
 * The events of one multi-touch, from its start to its end.
 */
class MultiTouchObservable(start: MultiTouchStartEvent) : GestureEventProvider(start)
