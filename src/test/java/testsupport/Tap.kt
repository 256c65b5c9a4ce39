package testsupport

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import org.robolectric.Shadows.shadowOf

/**
 * A finger's tap at [view]'s centre as a user gives it: down then up sent to the window that holds the
 * view (its centre mapped into that window as the screen shows it, a turned or scaled view's too), which
 * routes it as the screen lays its views out.
 * A view lying over [view], or [view] being 0 px wide or tall, takes the tap from it.
 */
fun tap(view: View) {
    // getLocationInWindow maps the view's corner (0, 0), which a turned view (e.g. rotation 180) shows elsewhere.
    val centre = floatArrayOf(view.width / 2f, view.height / 2f)
    var shown: View = view
    while (true) {
        shown.matrix.mapPoints(centre)
        centre[0] += shown.left
        centre[1] += shown.top
        val parent = shown.parent as? View ?: break
        centre[0] -= parent.scrollX
        centre[1] -= parent.scrollY
        shown = parent
    }
    val (x, y) = centre
    val down = SystemClock.uptimeMillis()
    for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
        val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0)
        view.rootView.dispatchTouchEvent(event)
        event.recycle()
    }
    shadowOf(Looper.getMainLooper()).idle()
}
