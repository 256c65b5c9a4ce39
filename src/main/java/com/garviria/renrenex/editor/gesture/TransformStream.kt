/*
 * Turns touch gestures into transforms and sorts a finished gesture into one mode. toCBTransform
 * copies the move, rotate and scale fields, and toGestureTransforms caches the zero-pivot stream.
 * buildModeStream pairs each transform with the latest touch event. When the transform stream
 * completes, it sorts the last ten pairs into a single GestureMode.
 */
package com.garviria.renrenex.editor.gesture

import com.garviria.common.CBPointF
import com.garviria.common.CBTransform
import com.garviria.renrenex.editor.model.TransformWithWidgets
import com.garviria.renrenex.touch.CTouchEvent
import com.garviria.renrenex.touch.GestureTransform
import com.garviria.renrenex.touch.zeroPivotTransforms
import com.garviria.util.rxutil.withLatestPair
import io.reactivex.Observable

internal fun GestureTransform.toCBTransform() = CBTransform(
    move = CBPointF(move.x, move.y),
    rotate = rotate,
    scale = scale
)

/** The gesture's step transforms about the collage origin, cached so that every subscriber sees the same ones. */
internal fun toGestureTransforms(gesture: Observable<CTouchEvent>): Observable<GestureTransform> =
    gesture.zeroPivotTransforms().cache()

internal fun buildModeStream(
    gesture: Observable<CTouchEvent>,
    transform: Observable<TransformWithWidgets>
): Observable<GestureMode> {
    // Emits only once, when transform completes, and the first touch event is skipped. Of at most
    // ten pairs, more than six multi-touch events give PINCH_MODE.
    return transform
        .withLatestPair(gesture.skip(1))
        .takeLast(10)
        .toList()
        .toObservable()
        .map { list: List<Pair<TransformWithWidgets, CTouchEvent>> ->
            var direction = CBPointF(0.0, 0.0)
            var pinchCount = 0
            list.forEach { (tw, it) ->
                val move = tw.move
                if (it.touches.size > 1) pinchCount++
                direction += move
            }
            val bestFactor = Math.sqrt(direction.magnitude2().toDouble()).toFloat()

            if (pinchCount > 6)
                GestureMode.PINCH_MODE
            else if (bestFactor > 150 * 3.0f && direction.y < 0 && pinchCount == 0)
                GestureMode.FLICK_MODE
            else
                GestureMode.DRAG_MODE
        }
}
