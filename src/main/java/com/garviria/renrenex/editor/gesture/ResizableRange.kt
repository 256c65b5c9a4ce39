package com.garviria.renrenex.editor.gesture

import kotlin.math.max
import kotlin.math.min

/**
 * A range contains number between range [0, 1].
 */
internal data class ResizableRange(
    private val start: Float,
    private val end: Float
) {

    init {
        // Violations throw IllegalArgumentException.
        require(start >= 0f && end <= 1f && start <= end)
    }

    fun clamp(position: Float) = position.coerceIn(start, end)

    fun contains(position: Float) = position in start..end

    fun intersect(other: ResizableRange): ResizableRange {
        // Any (0, 0) range equals EMPTY. Disjoint ranges give start > end, and they yield EMPTY
        // too.
        if (this == EMPTY || other == EMPTY) return EMPTY
        val newStart = max(start, other.start)
        val newEnd = min(end, other.end)
        if (newStart > newEnd) return EMPTY
        return ResizableRange(newStart, newEnd)
    }

    companion object {
        private val EMPTY = ResizableRange(0f, 0f)

        fun getEmpty() = EMPTY
    }
}
