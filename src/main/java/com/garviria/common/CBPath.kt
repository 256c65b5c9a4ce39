package com.garviria.common

/**
 * A closed outline through points.
 */
data class CBPath(val points: List<CBPointF>) {
    fun isEmpty() = points.isEmpty()

    companion object {
        @JvmField
        val INVALID_PATH = CBPath(emptyList())
    }
}
