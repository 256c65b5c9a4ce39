/*
 * Turns normalized geometry and stored text formatting into values a scrap can use: unit-square
 * path points become coordinates centred on the origin, and a TextModel is built from a format's
 * font, colours, border, alignment and kerning.
 */
package app.anchor

import com.garviria.common.CBPointF
import com.garviria.renrenex.model.collage.scrap.TextModel
import com.garviria.renrenex.model.collage.scrap.TexturableColor
import com.garviria.renrenex.model.gson.TextFormatModel

fun scalePath(path: List<CBPointF>, width: Float, height: Float): List<CBPointF> {
    // The point (0.5, 0.5) maps to (0, 0), and with width 200 and height 100 the point (0, 1)
    // becomes (-100, 50).
    return path.map { point ->
        val scaledX = (point.x - 0.5f) * width
        val scaledY = (point.y - 0.5f) * height
        CBPointF(scaledX, scaledY)
    }
}

fun TextFormatModel.createTextScrap(text: String, bending: Float): TextModel = TextModel(
    text = text,
    font = this.font.copy(),
    color = if (this.textureUrl.isNullOrEmpty()) {
        // A non-empty texture URL takes precedence over textColor, and a null or empty one falls
        // back to the solid colour.
        TexturableColor.SolidColor(color = this.textColor)
    } else {
        TexturableColor.TextureColor(textureUrl = this.textureUrl)
    },
    backgroundColor = if (this.textureBackgroundUrl.isNullOrEmpty()) {
        // The background follows the same rule, using textBackgroundColor when no background
        // texture is set.
        TexturableColor.SolidColor(color = this.textBackgroundColor)
    } else {
        TexturableColor.TextureColor(
            textureUrl = this.textureBackgroundUrl,
        )
    },
    hasBorder = this.hasTextBorder(),
    borderColor = this.textBorderColor,
    alignment = this.textAlignment ?: "center",
    bending = bending,
    kerning = this.kerning,
)
