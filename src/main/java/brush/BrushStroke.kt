package brush

import android.graphics.Path

/** One brush stroke on a mask: its kind, its width in pixels and the path the finger drew. */
data class BrushStroke(
    val type: BrushType,
    val width: Float,
    val path: Path
) {
    /** Starts the stroke where the finger went down. */
    fun moveTo(x: Float, y: Float) {
        path.moveTo(x, y)
    }

    /** Extends the stroke with a straight segment to the finger's new position. */
    fun addPoint(x: Float, y: Float) {
        path.lineTo(x, y)
    }
}
