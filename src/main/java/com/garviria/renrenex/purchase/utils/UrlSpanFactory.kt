/*
 * Wraps new spannables so that clicks on their links are handled by UrlClickSpan. Each URLSpan is
 * swapped for a UrlClickSpan over the same start and end, carrying the same URL, with flags 0.
 */
package com.garviria.renrenex.purchase.utils

import android.text.Spannable
import android.text.style.URLSpan

class UrlSpanFactory : Spannable.Factory() {

    override fun newSpannable(source: CharSequence): Spannable {
        val spannable = super.newSpannable(source)

        spannable.getSpans(0, source.length, URLSpan::class.java).forEach { urlSpan ->
            val start = spannable.getSpanStart(urlSpan)
            val end = spannable.getSpanEnd(urlSpan)

            // Removing the old span first keeps the range from holding both spans.
            spannable.removeSpan(urlSpan)
            spannable.setSpan(
                UrlClickSpan(urlSpan.url),
                start,
                end,
                0
            )
        }

        return spannable
    }
}
