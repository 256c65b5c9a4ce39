/*
 * Receives raw touches, scroll deltas and fling velocities, and hit-tests points.
 */
package com.garviria.renrenex.teldario.trimmer

import android.view.MotionEvent

interface TrimGestureHandler {
    fun onTouchEvent(motionEvent: MotionEvent)
    fun onScroll(distanceX: Int)
    fun hitTest(x: Float, y: Float): Boolean
    fun onFling(velocityX: Float)
}
