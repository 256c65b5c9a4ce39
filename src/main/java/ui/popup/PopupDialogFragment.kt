/*
 * Dialog fragment that inflates a given layout and reshapes its window in onStart. It clears the
 * background, optionally removes the dim behind, and sets the size from dimension resources, with
 * the width capped to the screen width minus both side margins. It can also shift the window
 * toward a view's center. Dismissal runs the optional handler after the framework's own handling.
 */
package ui.popup

import android.content.DialogInterface
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.garviria.util.ScreenUtils
import math.MathUtils

open class PopupDialogFragment(
    private val layoutId: Int,
    private val dimenWidth: Int,
    private val dimenHeight: Int,
    private val onDismissHandler: (() -> Unit)? = null,
    private val alignedView: View? = null,
    private val hideBackgroundOverlay: Boolean = true
) : DialogFragment() {

    /**
     * Uses the top of the visible display frame as the status bar height. It needs the fragment to
     * be attached to an activity.
     */
    private val statusBarHeight: Int
        get() {
            val rect = Rect()
            requireActivity().window.decorView.getWindowVisibleDisplayFrame(rect)
            return rect.top
        }

    /**
     * Subclasses override this to reserve that many pixels on each side when the width is capped.
     */
    protected open fun getSideMargin() = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(layoutId, container, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissHandler?.invoke()
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.run {
            setBackgroundDrawable(null)

            if (hideBackgroundOverlay) {
                attributes = attributes.run {
                    // Clears only the dim flag and leaves the other flags as they were.
                    flags = flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND.inv()
                    this
                }
            }

            val params = attributes
            val screenSize = ScreenUtils.getScreenSize(activity)

            params.width = minOf(
                MathUtils.roundToInt(resources.getDimension(dimenWidth)),
                screenSize.width - (getSideMargin() * 2)
            )

            params.height = MathUtils.roundToInt(resources.getDimension(dimenHeight))

            // Offset the window so that it is centered on the aligned view
            alignedView?.run {
                val screenCenterX = screenSize.width / 2
                val screenCenterY = (screenSize.height - statusBarHeight) / 2

                // Adds the gap between the view's center and the screen center to the window
                // offsets. View x and y are relative to the view's parent. Example: screen width
                // 1080, view x 100 and width 200 give 100 + 100 - 540 = -440.
                params.x = params.x + MathUtils.roundToInt(x + width / 2 - screenCenterX)
                params.y = params.y + MathUtils.roundToInt(y + height / 2 - screenCenterY)
            }

            attributes = params
        }
    }

}
