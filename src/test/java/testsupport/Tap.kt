package testsupport

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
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
    touch(view.rootView, x, y)
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * A finger's tap at the centre of Compose [node] as the screen shows it (its bounds in the window that
 * holds [compose], the view of its composition), sent to that window as [tap] of a view is.
 * A composable or a view lying over [node], or [node] being 0 px wide or tall, takes the tap from it.
 * Robolectric draws no frame, and a composition lays itself out as its frame draws: the main looper's
 * due tasks are run one by one with the composition laid out before each, as the frames between them
 * would (a view of the composition that re-posts a task until it has a size gets it).
 */
@OptIn(ExperimentalComposeUiApi::class)
fun tap(compose: ComposeView, node: SemanticsNode) {
    val centre = node.boundsInWindow.center
    touch(compose.rootView, centre.x, centre.y)
    val looper = shadowOf(Looper.getMainLooper())
    while (!looper.isIdle) {
        (compose.getChildAt(0) as ViewRootForTest).measureAndLayoutForTest()
        looper.runOneTask()
    }
}

/** Down then up at ([x], [y]) in [root]'s window. */
private fun touch(root: View, x: Float, y: Float) {
    val down = SystemClock.uptimeMillis()
    for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
        val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0)
        root.dispatchTouchEvent(event)
        event.recycle()
    }
}
