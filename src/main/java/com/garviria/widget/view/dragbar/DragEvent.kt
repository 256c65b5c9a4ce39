package com.garviria.widget.view.dragbar

data class DragEvent(
    val percent: Float,
    val eventType: EventType,
    // whether the touch moved up or down since it went down
    val direction: Direction
) {
    enum class EventType { Move, Up }

    enum class Direction {
        Up, Down
    }
}
