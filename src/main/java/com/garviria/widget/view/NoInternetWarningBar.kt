package com.garviria.widget.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.garviria.renrenex.google_beta.R

/**
 * A bar telling the user there is no internet connection; screens show or hide it as the
 * connection changes.
 */
class NoInternetWarningBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        gravity = Gravity.CENTER
        setText(R.string.no_internet_connection)
    }
}
