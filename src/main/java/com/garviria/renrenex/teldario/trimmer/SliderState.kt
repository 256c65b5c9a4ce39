/*
 * A state machine for touch gestures on the thumbnail slider, built from singleton state objects.
 * TrimSlider asks the current state for its successor (onTouch, onScroll, onFling, onFingerUp),
 * stores it, then calls execute on it. A typical path runs Idle, DOWN to Pressed, scroll to
 * Scroll, UP to Snap, fling to Fling, fling end to Snap. Each state is an object, so its
 * scrollDistance or flingVelocity field is shared by every slider that uses it.
 */
package com.garviria.renrenex.teldario.trimmer

import android.view.MotionEvent
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_UP

sealed class SliderState {
    /**
     * Returning null means the touch keeps the current state.
     */
    abstract fun onTouch(event: MotionEvent): SliderState?

    open fun onScroll(distanceX: Int): SliderState {
        throw IllegalStateException("onScroll should not triggered in this state: ${this.javaClass.name}")
    }

    open fun onFling(velocityX: Float): SliderState {
        throw IllegalStateException("onFling should not triggered in this state: ${this.javaClass.name}")
    }

    open fun onFingerUp(): SliderState {
        return this
    }

    open fun execute(slider: TrimSlider) {
        throw IllegalStateException("execute should not triggered in this state: ${this.javaClass.name}")
    }

    /**
     * Adds the delta, then clamps to [minPosition, maxPosition]. For example, position 10 with
     * distance -25 gives -15, which is clamped to 0.
     */
    protected fun moveSlider(slider: TrimSlider, distanceX: Int) {
        slider.sliderPosition += distanceX
        when {
            slider.sliderPosition < slider.minPosition -> slider.sliderPosition = slider.minPosition
            slider.sliderPosition >= slider.maxPosition -> slider.sliderPosition = slider.maxPosition
        }
    }

    object IdleState : SliderState() {
        override fun execute(slider: TrimSlider) {
            // do nothing
        }

        override fun onTouch(event: MotionEvent): SliderState {
            if (event.action == ACTION_DOWN) {
                return PressedState
            }
            return this
        }
    }

    object PressedState : SliderState() {
        var scrollDistance: Int = 0

        override fun onTouch(event: MotionEvent): SliderState? {
            return null
        }

        /**
         * A new touch stops any running fling or snap, so the finger takes over at once.
         */
        override fun execute(slider: TrimSlider) {
            slider.cancelAnimations()
        }

        override fun onScroll(distanceX: Int): SliderState {
            // Hands the first scroll delta to ScrollState, whose execute applies it.
            ScrollState.scrollDistance = distanceX
            return ScrollState
        }
    }

    object ScrollState : SliderState() {
        var scrollDistance: Int = 0

        override fun onTouch(event: MotionEvent): SliderState? {
            // Lifting the finger snaps to a sync frame straight away. If a fling follows, it
            // replaces this snap.
            if (event.action == ACTION_UP) {
                return SnapState
            }
            return null
        }

        /**
         * The delta is reset after moving. Otherwise the extra execute that follows each MOVE
         * event in onTouchEvent would apply the same scroll again.
         */
        override fun execute(slider: TrimSlider) {
            moveSlider(slider, scrollDistance)
            scrollDistance = 0
        }

        override fun onScroll(distanceX: Int): SliderState {
            scrollDistance = distanceX
            return this
        }
    }

    object FlingState : SliderState() {
        var flingVelocity: Float = 0f

        override fun onTouch(event: MotionEvent): SliderState? {
            if (event.action == ACTION_DOWN) {
                return PressedState
            }
            return null
        }

        override fun execute(slider: TrimSlider) {
            slider.fling(flingVelocity)
            flingVelocity = 0f
        }

        /**
         * Reached from the fling's end listener, so a finished fling still ends with a snap.
         */
        override fun onFingerUp(): SliderState {
            return SnapState
        }
    }

    object SnapState : SliderState() {
        override fun onTouch(event: MotionEvent): SliderState? {
            if (event.action == ACTION_DOWN) {
                return PressedState
            }
            return null
        }

        override fun execute(slider: TrimSlider) {
            slider.snapTo(slider.snappedPosition)
        }

        override fun onFingerUp(): SliderState {
            return IdleState
        }

        /**
         * After UP has started a snap, a fling detector event arrives and switches here;
         * FlingState.execute then cancels that snap.
         */
        override fun onFling(velocityX: Float): SliderState {
            FlingState.flingVelocity = velocityX
            return FlingState
        }
    }
}
