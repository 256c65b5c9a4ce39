/*
 * Rewrites every [text](url) markdown link in a string as an HTML anchor.
 */
package com.garviria.renrenex.purchase.utils

fun convertMarkdownLinks(markdownSyntax: String): String {
    return markdownSyntax.replace("\\[([^\\]]+)\\]\\(([^)]+)\\)".toRegex(), MarkdownLinkReplacer)
}
