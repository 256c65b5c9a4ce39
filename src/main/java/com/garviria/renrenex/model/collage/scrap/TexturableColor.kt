/*
 * Represents a color that is either a solid ARGB value or a texture URL. The private constructor
 * limits subclasses to the two nested here.
 */
package com.garviria.renrenex.model.collage.scrap

import com.garviria.util.isNotNullOrEmpty

abstract class TexturableColor private constructor(val textureUrl: String, val color: Int) {

    fun isUrlEmpty(): Boolean = textureUrl == ""

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Runtime classes must match, so a SolidColor and a TextureColor are never equal, even
        // with matching fields.
        if (javaClass != other?.javaClass) return false

        other as TexturableColor

        if (textureUrl != other.textureUrl) return false
        if (color != other.color) return false

        return true
    }

    override fun hashCode(): Int {
        var result = textureUrl.hashCode()
        result = 31 * result + color
        return result
    }

    companion object {

        /**
         * A null or empty URL gives SolidColor(color); otherwise the color argument is discarded.
         */
        fun create(textureUrl: String?, color: Int): TexturableColor {
            return if (textureUrl.isNotNullOrEmpty()) {
                TextureColor(textureUrl!!)
            } else {
                SolidColor(color)
            }
        }
    }

    class SolidColor(color: Int) : TexturableColor("", color)

    class TextureColor(textureUrl: String) : TexturableColor(textureUrl, 0)
}
