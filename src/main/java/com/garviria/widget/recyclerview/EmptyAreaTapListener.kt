/*
 * Runs a callback when a RecyclerView is tapped where no item view lies. Claiming an empty-space
 * down in onInterceptTouchEvent routes the rest of the gesture to onTouchEvent, whose up calls
 * execute to check duration and position.
 */
package com.garviria.widget.recyclerview

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * A touch event listener that will listen for tap event on empty area of RecyclerView and fire action.
 */
class EmptyAreaTapListener(
    private val timeThreshold: Long = Long.MAX_VALUE,
    private val action: () -> Unit
) : RecyclerView.OnItemTouchListener {

    private var lastDownTime = 0L

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        when (e.action) {
            MotionEvent.ACTION_DOWN -> lastDownTime = System.currentTimeMillis()
            MotionEvent.ACTION_UP -> execute(rv, e)
        }
    }

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        return when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                lastDownTime = System.currentTimeMillis()
                rv.findChildViewUnder(e.x, e.y) == null
            }
            else -> false
        }
    }

    private fun execute(rv: RecyclerView, e: MotionEvent) {
        val duration = System.currentTimeMillis() - lastDownTime
        // With the default threshold of Long.MAX_VALUE any press length passes; the up must also
        // land outside every child, so a tap that drifts onto an item does nothing.
        if (duration <= timeThreshold && rv.findChildViewUnder(e.x, e.y) == null) {
            action()
        }
    }
}
