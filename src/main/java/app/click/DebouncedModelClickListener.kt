/*
 * Applies the same debounce rule to Epoxy model clicks: repeats on the same clicked view inside
 * the interval are ignored. Every accepted click records the view and the time, then forwards the
 * model, parent, view and position unchanged.
 */
package app.click

import android.view.View
import com.airbnb.epoxy.EpoxyModel
import com.airbnb.epoxy.OnModelClickListener
import java.lang.ref.WeakReference

class DebouncedModelClickListener<T : EpoxyModel<*>, V>(
    private val debounceInterval: Long = 300L,
    private val onModelClick: (T, V, View, Int) -> Unit,
) : OnModelClickListener<T, V> {

    private var lastClickTime: Long = 0
    /**
     * Held weakly so the listener does not keep a recycled view alive; a cleared reference counts
     * as a different view.
     */
    private var lastClickedView: WeakReference<View>? = null

    private fun isIntervalElapsed(): Boolean = System.currentTimeMillis() - lastClickTime > debounceInterval

    /**
     * Written as an expression, so the ignored branch has to yield Unit.
     */
    override fun onClick(model: T, parentView: V, clickedView: View, position: Int) =
        if (lastClickedView?.get() != clickedView || isIntervalElapsed()) {
            lastClickTime = System.currentTimeMillis()
            lastClickedView = WeakReference(clickedView)
            onModelClick(model, parentView, clickedView, position)
        } else Unit
}
