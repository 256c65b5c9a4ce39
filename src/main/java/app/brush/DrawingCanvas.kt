package app.brush

import io.reactivex.Observable
import java.io.InputStream

/**
 * A drawing surface that is also Transformable, so its content maps into parent coordinates.
 */
interface DrawingCanvas : Transformable {

    fun observeStrokeCount(): Observable<Int>

    fun newCanvas(width: Int, height: Int, color: Int): Observable<Any>

    fun clear()

    fun addStrokes(strokes: List<Path2>)
    fun removeStrokes(strokes: List<Path2>)

    fun insertStroke(stroke: Path2, from: Int)

    fun hasStrokes(): Boolean

    fun replaceStrokes(strokes: List<Path2>)

    fun setBackground(background: InputStream)

}
