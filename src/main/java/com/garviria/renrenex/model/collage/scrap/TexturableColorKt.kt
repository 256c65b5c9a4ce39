/*
 * Returns the texture URL, or the solid color as a hex string when the URL is blank.
 */
package com.garviria.renrenex.model.collage.scrap

import ui.color.colorOf

fun TexturableColor.toColorString(): String {
    return if (textureUrl.isNullOrBlank()) {
        color.colorOf().toHexString()
    } else {
        textureUrl
    }
}
