package com.garviria.renrenex.model.collage.scrap

import com.garviria.renrenex.model.gson.TextFormatModel

/**
 * Bending is not carried over and bold is always false; a textured color gives strokeColor 0.
 */
fun TextModel.toTextFormatModel() = TextFormatModel(
    font = font,
    isBoldStyle = false,
    alignment = alignment,
    strokeColor = color.color,
    backgroundColor = backgroundColor.color,
    hasBorder = hasBorder,
    borderColor = borderColor,
    textureColorUrl = color.textureUrl,
    textureBackgroundUrl = backgroundColor.textureUrl,
    kerning = kerning,
)
