/*
 * Wraps a view click callback so that repeat clicks on the same view within the interval are
 * dropped, while a click on a different view always passes and restarts the timer.
 */
package app.click

import android.view.View
import java.lang.ref.WeakReference

class DebouncedClickListener(
    private val debounceInterval: Long,
    private val onClick: (View) -> Unit
) : View.OnClickListener {

    private var lastClickTime: Long = 0
    private var lastClickedView: WeakReference<View>? = null

    private fun isIntervalElapsed(): Boolean =
        System.currentTimeMillis() - lastClickTime > debounceInterval

    override fun onClick(view: View) {
        // With a 300 ms interval, a second tap on the same view 200 ms later is ignored, and so is
        // one at exactly 300 ms. The first click always passes because no view is stored yet.
        if (lastClickedView?.get() != view || isIntervalElapsed()) {
            lastClickTime = System.currentTimeMillis()
            lastClickedView = WeakReference(view)
            onClick.invoke(view)
        }
    }
}
