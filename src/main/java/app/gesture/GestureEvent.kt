/*
 * Sealed root of the gesture events; each keeps its raw ShadowMotionEvent.
 */
package app.gesture

import gesture.ShadowMotionEvent

sealed class GestureEvent(open val rawEvent: ShadowMotionEvent)
