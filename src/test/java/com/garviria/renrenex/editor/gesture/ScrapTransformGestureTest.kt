package com.garviria.renrenex.editor.gesture

import com.garviria.common.CBPointF
import com.garviria.common.CBPositioning
import com.garviria.renrenex.editor.gesture.ScrapTransformGesture.Companion.transformedBy
import com.garviria.renrenex.touch.CTouch
import com.garviria.renrenex.touch.CTouchEvent
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The gesture-to-transform maths: a pinch that turns and spreads two fingers turns and scales the
 * scrap so that the point under the moving finger stays under it.
 */
class ScrapTransformGestureTest {

    @Test
    fun aScrapUnderAPinchingFingerFollowsIt() {
        val start = CTouchEvent(0, listOf(CTouch(0, CBPointF(0f, 0f)), CTouch(1, CBPointF(10f, 0f))))
        val end = CTouchEvent(40, listOf(CTouch(0, CBPointF(0f, 0f)), CTouch(1, CBPointF(0f, 20f))))
        val step = Observable.just(start, end).toTransform().blockingSingle()

        val moved = CBPositioning(CBPointF(10f, 0f)).transformedBy(step)

        assertEquals(0f, moved.point.x, 1e-4f)
        assertEquals(20f, moved.point.y, 1e-4f)
        assertEquals(Math.PI.toFloat() / 2, moved.rotateInRadians, 1e-4f)
        assertEquals(2f, moved.scale, 1e-4f)
    }
}
