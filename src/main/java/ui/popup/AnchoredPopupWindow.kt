/*
 * Shows a frameless popup that can be dismissed by touching outside it, sized to its content and
 * placed above an anchor view. showAnchored measures the content, creates the window unfocusable
 * and shows it. It then sets up dismissal: tapping the content dismisses the window, and every
 * dismissal calls the supplied callback.
 */
package ui.popup

import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import androidx.core.widget.PopupWindowCompat

/**
 * A frameless [PopupWindow] anchored to a view.
 */
class AnchoredPopupWindow(
    view: View,
    width: Int,
    height: Int,
    focusable: Boolean
) : PopupWindow(view, width, height, focusable) {

    init {
        setBackgroundDrawable(null)
        isOutsideTouchable = true
    }

    companion object {

        fun showAnchored(
            contentView: View,
            anchorView: View,
            xOffset: Int = 0,
            yOffset: Int = 0,
            onWindowDismissed: () -> Unit
        ): AnchoredPopupWindow {
            // An UNSPECIFIED spec lets the content report its natural size, which becomes the
            // fixed window size.
            val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            contentView.measure(measureSpec, measureSpec)
            val popupHeight = contentView.measuredHeight
            val popupWidth = contentView.measuredWidth
            // A drop-down places the popup's top at the anchor's bottom plus the y offset.
            // Example: a 48 px anchor, a 100 px popup and yOffset 0 give -148, so the popup's
            // bottom meets the anchor's top.
            val popupWindow = AnchoredPopupWindow(
                contentView,
                popupWidth,
                popupHeight,
                false
            ).apply {
                // Shown above the anchor view
                PopupWindowCompat.showAsDropDown(
                    this,
                    anchorView,
                    xOffset,
                    -anchorView.height - popupHeight + yOffset,
                    Gravity.NO_GRAVITY
                )
            }
            popupWindow.setOnDismissListener { onWindowDismissed() }
            contentView.setOnClickListener { popupWindow.dismiss() }
            return popupWindow
        }

    }

}
