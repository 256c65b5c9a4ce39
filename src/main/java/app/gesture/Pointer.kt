package app.gesture

/**
 * One finger's position, in the view's coordinates.
 */
data class Pointer(val x: Float, val y: Float)
