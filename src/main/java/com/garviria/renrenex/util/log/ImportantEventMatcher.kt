/*
 * Flags analytics events whose names appear in a fixed list of key app and purchase events.
 */
package com.garviria.renrenex.util.log

object ImportantEventMatcher {

    private val importantEventNames = listOf(
        "CB application finish launch first time",
        "CB application finish launch",
        "Start empty or template collage",
        "Show share menu",
        "Posted or saved collage",
        "Purchased Product",
        "Subscription - purchased product",
        "IAP - purchased product"
    )

    fun isImportantEvent(
        eventName: String
    ): Boolean {
        // Matches substrings of list entries, so "launch" or an empty name returns true.
        return importantEventNames.any { importantEventName ->
            importantEventName.contains(eventName)
        }
    }
}
