/*
 * A subclass whose copy stays a CTouchEventImpl instead of falling back to the base class.
 */
package com.garviria.renrenex.touch

class CTouchEventImpl(time: Long, touches: List<CTouch>) : CTouchEvent(time, touches) {
    override fun copy(time: Long, touches: List<CTouch>): CTouchEvent {
        return CTouchEventImpl(time, touches)
    }
}
