/*
 * Turns touches on a CBSliderBarView into thumb positions for valueListener. ACTION_DOWN starts a
 * drag, presses the view and blocks parent interception, MOVE and UP report the clamped x, and UP
 * or CANCEL end the drag. The dragging flag stops MOVE and UP events that have no preceding DOWN
 * from reporting anything.
 */
package com.garviria.widget.view

import android.view.MotionEvent
import kotlin.math.roundToInt

/**
 * Deals with the touch events of a slider.
 */
class SliderTouchHandler internal constructor(private val sliderBarView: CBSliderBarView) {

    /**
     * Receives the new thumb position while the slider is touched.
     */
    var valueListener: (Int) -> Unit = {}
    private var dragging = false

    private fun disallowParentIntercept() {
        // Keeps a scrolling parent from taking over the gesture in the middle of a drag.
        sliderBarView.parent?.requestDisallowInterceptTouchEvent(true)
    }

    private fun startDrag(event: MotionEvent) {
        sliderBarView.isPressed = true
        dragging = true
        moveThumb(event)
        disallowParentIntercept()
    }

    private fun moveThumb(event: MotionEvent) {
        // The rounded x is clamped to the bar: with sliderLeft 20 and sliderRight 300, x 12.6
        // reports 20 and x 150.4 reports 150.
        val newPosition = event.x.roundToInt()
        if (newPosition < sliderBarView.sliderLeft) {
            valueListener(sliderBarView.sliderLeft)
        } else if (newPosition > sliderBarView.sliderRight) {
            valueListener(sliderBarView.sliderRight)
        } else {
            valueListener(newPosition)
        }
    }

    // Returning true would always mean this view will receive touch events
    // including ACTION_DOWN, ACTION_MOVE, and ACTION_UP
    fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                startDrag(event)
            }
            MotionEvent.ACTION_UP -> {
                if (dragging) {
                    moveThumb(event)
                    dragging = false
                    sliderBarView.isPressed = false
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (dragging) {
                    moveThumb(event)
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                // A cancel reports no position, so the last reported value stands.
                if (dragging) {
                    dragging = false
                    sliderBarView.isPressed = false
                }
            }
        }
        return true
    }
}
