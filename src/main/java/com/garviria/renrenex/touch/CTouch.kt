package com.garviria.renrenex.touch

import android.view.View
import com.garviria.common.CBPointF
import io.reactivex.Observable

/**
 * Equality also compares targets, which default to an empty list.
 */
data class CTouch(
    val id: Int,
    val point: CBPointF,
    val targets: List<CTouchTarget> = emptyList()
) {
    /** The touch's point, read by the gesture maths. */
    val pointCopy: CBPointF get() = point.copy()

    companion object {
        /** One inner stream per gesture on the view (see [CBTouch.gesturesFromView]). */
        fun gesturesFromView(view: View): Observable<Observable<CTouchEvent>> = CBTouch.gesturesFromView(view)

        fun observeGestures(view: View): Observable<Observable<CTouchEvent>> = CBTouch.gesturesFromView(view)

        fun observeTouches(view: View): Observable<Observable<CTouchEvent>> = CBTouch.gesturesFromView(view)

        fun touchEvents(view: View): Observable<Observable<CTouchEvent>> = CBTouch.gesturesFromView(view)
    }
}
