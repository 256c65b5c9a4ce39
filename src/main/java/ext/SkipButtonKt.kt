package ext

import android.text.TextUtils
import android.widget.TextView

/**
 * Sets up a "skip" button: a [fixed] one stays on one line and cuts a long label, so its size
 * does not follow the text; otherwise the label may wrap.
 */
fun TextView.configureSkipButton(fixed: Boolean) {
    isAllCaps = false
    if (fixed) {
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
    } else {
        maxLines = Int.MAX_VALUE
        ellipsize = null
    }
}
