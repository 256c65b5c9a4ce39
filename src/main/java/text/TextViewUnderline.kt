package text

import android.graphics.Paint
import android.widget.TextView

/**
 * Turns the underline of the text on or off, keeping the other paint flags.
 */
fun TextView.setUnderlined(underlined: Boolean) {
    paintFlags = if (underlined) {
        paintFlags or Paint.UNDERLINE_TEXT_FLAG
    } else {
        paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
    }
}
