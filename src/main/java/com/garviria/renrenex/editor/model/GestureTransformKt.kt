/*
 * Turns a touch event stream into transforms paired with the first touch's targets, and picks out
 * the transform where a second finger joins.
 */
package com.garviria.renrenex.editor.model

import com.garviria.common.CBPointF
import com.garviria.renrenex.touch.CTouchEvent
import com.garviria.renrenex.touch.fromEvents
import com.garviria.util.rxutil.mapNotNull
import com.garviria.util.rxutil.startWpairs
import io.reactivex.Observable

fun Observable<TransformWithWidgets>.selectDragPairs(): Observable<TransformWithWidgets> {
    return startWpairs().mapNotNull { (t0, t1) ->
        val count0 = t0.touchCount
        val count1 = t1.touchCount

        // Only a step from one touch to two passes. Counts 1 then 2 emit the later transform,
        // while 2 then 2 emits nothing.
        if (count0 == 1 && count1 == 2) {
            t1
        } else {
            null
        }
    }
}

fun transformGestures(
    gesture: Observable<CTouchEvent>,
    pivot: CBPointF = CBPointF(),
    maxDrag: Double = 10.0
): Observable<TransformWithWidgets> {
    // cache subscribes to gesture once and replays every transform to later subscribers.
    return gesture.startWpairs()
        .map { (prev, current) ->
            val transform = fromEvents(
                pivot,
                prev,
                current
            )
            // Targets come from the first touch only. This throws if touches is empty.
            val widgets = current.touches[0].targets
            TransformWithWidgets(transform, widgets)
        }
            .cache()
}
