package ui

import android.graphics.Paint
import android.widget.TextView

/**
 * Text styling shared by plain text buttons.
 */
object TextViewUtils {

    /** Shows the text as a link (underlined) or as plain text. */
    @JvmStatic
    fun applyStyle(textView: TextView, underline: Boolean) {
        textView.paintFlags = if (underline) {
            textView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        } else {
            textView.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
        }
    }
}
