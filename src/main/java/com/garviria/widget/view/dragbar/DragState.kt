/*
 * Defines the bar's states and how each one reacts to a DragEvent through reduce. FullPicker, Rest
 * and Dismissed ignore drag events. Expanded and Collapsed enter Moving on any move. Moving
 * settles into a resting state when the finger lifts.
 */
package com.garviria.widget.view.dragbar

sealed class DragState {

    /**
     * Only FullPicker and Expanded count as open; Moving and Rest do not.
     */
    fun isOpen() =
        this == FullPicker || this == Expanded

    abstract fun reduce(dragEvent: DragEvent): DragState

    object FullPicker : DragState() {
        override fun reduce(dragEvent: DragEvent): DragState = this
    }

    object Rest : DragState() {
        override fun reduce(dragEvent: DragEvent): DragState = this
    }

    object Dismissed : DragState() {
        override fun reduce(dragEvent: DragEvent): DragState = this
    }

    object Expanded : DragState() {
        override fun reduce(dragEvent: DragEvent): DragState =
            when (dragEvent.eventType) {
                DragEvent.EventType.Move -> Moving(dragEvent.percent)
                DragEvent.EventType.Up -> this
            }
    }

    object Collapsed : DragState() {
        override fun reduce(dragEvent: DragEvent): DragState =
            when (dragEvent.eventType) {
                DragEvent.EventType.Move -> Moving(dragEvent.percent)
                DragEvent.EventType.Up -> this
            }
    }

    data class Moving(val percent: Float) : DragState() {
        override fun reduce(dragEvent: DragEvent): DragState =
            when (dragEvent.eventType) {
                DragEvent.EventType.Move -> Moving(dragEvent.percent)
                DragEvent.EventType.Up ->
                    when {
                        // The cases are checked in order and the first match wins. Lifting at 0.5
                        // while moving Up gives FullPicker, at 0.5 while moving Down gives Rest,
                        // and at -0.3 while moving Down gives Dismissed.
                        dragEvent.percent >= 0.2f && dragEvent.direction == DragEvent.Direction.Up ->
                            FullPicker
                        dragEvent.percent >= 0.8f && dragEvent.direction == DragEvent.Direction.Down ->
                            FullPicker
                        dragEvent.percent <= -0.2f && dragEvent.direction == DragEvent.Direction.Down ->
                            Dismissed
                        else -> Rest
                    }
            }

    }
}
