/*
 * Places a watermark action can come from, each with its event string.
 */
package com.garviria.renrenex.analytics

enum class WatermarkSource(val eventValue: String) {
    Editor("editor - watermark"),
    ShareImage("share - watermark image"),
    ShareButton("share - watermark button"),
    NavMenuSetting("setting"),
}
