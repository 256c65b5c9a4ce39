/*
 * Immutable description of a text scrap's content and styling, where the text color and the
 * background can each be a solid color or a texture.
 */
package com.garviria.renrenex.model.collage.scrap

import com.garviria.renrenex.model.gson.FontModel

data class TextModel(
    val text: String,
    val font: FontModel,
    val color: TexturableColor,
    val backgroundColor: TexturableColor,
    val hasBorder: Boolean,
    val borderColor: Int,
    val alignment: String,
    val bending: Float,
    val kerning: Float,
) {
    companion object
}
