/*
 * Abstract GestureEvent subtype that only passes the raw event up to its parent.
 */
package app.gesture

import gesture.ShadowMotionEvent

abstract class PointerEvent(
    rawEvent: ShadowMotionEvent
) : GestureEvent(rawEvent)
