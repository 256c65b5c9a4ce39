/*
 * Screens that show item lists, each with the string sent in events.
 */
package com.garviria.renrenex.analytics

enum class ListScreen(val eventValue: String) {
    BundleList("bundle list"),
    PackPreview("pack preview"),
}
