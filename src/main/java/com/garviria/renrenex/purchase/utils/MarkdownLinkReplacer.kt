/*
 * Turns one markdown link match into an HTML anchor, using group 1 as the link text and group 2 as
 * the URL.
 */
package com.garviria.renrenex.purchase.utils

import kotlin.text.MatchResult

internal object MarkdownLinkReplacer : (MatchResult) -> CharSequence {

    override fun invoke(it: MatchResult): CharSequence {
        val url = it.groupValues[2]
        val text = it.groupValues[1]
        return """<a href="$url">$text</a>"""
    }
}
