/*
 * Contract for a canvas that holds strokes, reports their count as an Observable stream, and
 * exposes its placement matrix through Transformable.
 */
package app.brush

import io.reactivex.Observable
import java.io.InputStream

interface DrawingCanvas : Transformable {

    fun observeStrokeCount(): Observable<Int>

    fun newCanvas(width: Int, height: Int, color: Int): Observable<Any>

    fun clear()

    fun addStrokes(strokes: List<Stroke>)
    fun removeStrokes(strokes: List<Stroke>)

    fun insertStroke(stroke: Stroke, from: Int)

    fun hasStrokes(): Boolean

    fun replaceStrokes(strokes: List<Stroke>)

    fun setBackground(background: InputStream)

}
