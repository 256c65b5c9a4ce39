package app.gesture

import gesture.ShadowMotionEvent

/**
 * Base of the events of one drag, from its begin to its end or fling.
 */
abstract class DragEvent(rawEvent: ShadowMotionEvent) : GestureEvent(rawEvent)
