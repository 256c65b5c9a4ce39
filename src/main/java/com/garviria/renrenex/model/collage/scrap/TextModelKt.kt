/*
 * Converts a TextModel into a TextFormatModel by copying the styling fields, leaving out the text
 * and bending, and always clearing the bold flag.
 */
package com.garviria.renrenex.model.collage.scrap

import com.garviria.renrenex.model.gson.TextFormatModel

fun TextModel.toTextFormatModel() = TextFormatModel(
    font = font,
    isBoldStyle = false,
    textAlignment = alignment,
    textColor = color.color,
    textBackgroundColor = backgroundColor.color,
    textBorder = hasBorder,
    textBorderColor = borderColor,
    textureUrl = color.textureUrl,
    textureBackgroundUrl = backgroundColor.textureUrl,
    kerning = kerning,
)
