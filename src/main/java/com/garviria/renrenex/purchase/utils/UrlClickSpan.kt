package com.garviria.renrenex.purchase.utils

import android.text.TextPaint
import android.text.style.URLSpan

/**
 * A link span that opens its URL on click like [URLSpan], drawn in the link colour without an
 * underline.
 */
class UrlClickSpan(url: String) : URLSpan(url) {

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = false
    }
}
