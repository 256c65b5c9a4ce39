/*
 * Gives a view a rounded-rectangle outline matching its background's bounds, moved vertically by
 * yShift pixels and rounded by cornerRadius.
 */
package cta.style

import android.graphics.Outline
import android.graphics.Rect
import android.view.View
import android.view.ViewOutlineProvider

class CornerOutlineProvider(
    private val cornerRadius: Float = 0f,
    private var yShift: Int = 0
) : ViewOutlineProvider() {
    private val bounds: Rect = Rect()

    override fun getOutline(view: View?, outline: Outline?) {
        view?.let {
            it.background?.copyBounds(bounds)
        }
        // A positive yShift moves the outline down.
        bounds.offset(0, yShift)
        outline?.setRoundRect(bounds, cornerRadius)
    }
}
