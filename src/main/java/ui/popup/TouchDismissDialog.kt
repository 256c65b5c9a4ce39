/*
 * Alert dialog with a transparent window background that cancels itself when a touch its views
 * leave unhandled ends. create builds one that shows the given view.
 */
package ui.popup

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AlertDialog

class TouchDismissDialog(context: Context) : AlertDialog(context) {

    private var anchorView: View? = null

    fun setAnchorView(anchorView: View?) {
        this.anchorView = anchorView
    }

    /**
     * Receives only touches the dialog's views did not consume. It consumes each of them and
     * cancels on ACTION_UP.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            cancel()
        }
        return true
    }

    companion object {

        fun create(context: Context, view: View): TouchDismissDialog {
            val result = TouchDismissDialog(context).apply {
                setAnchorView(view)
                setCancelable(true)
                setView(view)
            }
            result.window?.run {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            return result
        }
    }
}
