/*
 * Pairs a timestamp with the touches present at that time; two events are equal when both fields
 * match.
 */
package com.garviria.renrenex.touch

open class CTouchEvent(val time: Long, val touches: List<CTouch>) {

    /**
     * The base version always returns a plain CTouchEvent, whatever subclass it is called on.
     */
    open fun copy(time: Long = this.time, touches: List<CTouch> = this.touches): CTouchEvent {
        return CTouchEvent(time, touches)
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The classes must match exactly, so a CTouchEventImpl never equals a plain CTouchEvent
        // with the same fields.
        if (javaClass != other?.javaClass) return false

        other as CTouchEvent

        if (time != other.time) return false
        if (touches != other.touches) return false

        return true
    }

    override fun hashCode(): Int {
        var result = time.hashCode()
        result = 31 * result + touches.hashCode()
        return result
    }

    override fun toString(): String {
        return "{time=$time, touches=$touches}"
    }

}
