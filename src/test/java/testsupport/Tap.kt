package testsupport

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import org.robolectric.Shadows.shadowOf

/**
 * A finger's tap at [view]'s centre as a user gives it: down then up sent to the window that holds the
 * view (its location in that window plus half its size), which routes it as the screen lays its views out.
 * A view lying over [view], or [view] being 0 px wide or tall, takes the tap from it.
 */
fun tap(view: View) {
    val at = IntArray(2).also { view.getLocationInWindow(it) }
    val x = at[0] + view.width / 2f
    val y = at[1] + view.height / 2f
    val down = SystemClock.uptimeMillis()
    for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
        val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0)
        view.rootView.dispatchTouchEvent(event)
        event.recycle()
    }
    shadowOf(Looper.getMainLooper()).idle()
}
