/*
 * Names the four sides of a collage slot, reads that side's coordinate from a slot, and maps each
 * side to the one facing it, for example Left to Right.
 */
package com.garviria.renrenex.editor.model

import com.garviria.renrenex.model.collage.CollageSlot

enum class SlotEdge {
    Left,
    Top,
    Right,
    Bottom;

    fun edgeOf(slot: CollageSlot): Float {
        return when (this) {
            Left -> slot.left
            Right -> slot.right
            Top -> slot.top
            Bottom -> slot.bottom
        }
    }

    fun opposite(): SlotEdge {
        return when (this) {
            Left -> Right
            Right -> Left
            Top -> Bottom
            Bottom -> Top
        }
    }
}
