/*
 * Holds a text scrap whose TextModel is serialized under the "text" key and is published through a
 * ValueSubject each time it is replaced. All factories lead to create: createDefault calls
 * createWithDefaultFontSize, which fixes the font size at 40 and calls createCentered.
 * createCentered fixes center alignment and passes no textures to create. create builds the
 * colors, font and border into a TextModel and sizes the scrap from the width and height. Text
 * edits go through setText, which copies the immutable model rather than changing it.
 */
package com.garviria.renrenex.model.collage.scrap

import com.garviria.common.CBSizeF
import com.garviria.renrenex.model.gson.FontModel
import com.garviria.util.rxutil.ValueSubject
import com.google.gson.annotations.SerializedName

class TextScrapModel private constructor(textModel: TextModel) :
    BaseScrapModel("text") {

    /**
     * Any assignment here, direct or through setText, emits the new model to textModelSubject. The
     * property initializer sets the backing field without calling this setter.
     */
    @SerializedName("text")
    var textModel: TextModel = textModel
        set(value) {
            field = value
            textModelSubject.value = field
        }

    @Transient
    val textModelSubject = ValueSubject<TextModel>()

    fun getFontName() = textModel.font.fontName

    /**
     * copy replaces only the text, and the assignment triggers the setter's emission. The explicit
     * assignment below then publishes the same model a second time.
     */
    fun setText(text: String) {
        textModel = textModel.copy(text = text)
        textModelSubject.value = textModel
    }

    /**
     * Two scraps are equal only if they have the same runtime class, pass base equality, and have
     * equal id and equal TextModel.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as TextScrapModel

        if (id != other.id) return false
        if (textModel != other.textModel) return false

        return true
    }

    /**
     * Mixes the TextModel hash with the base hash, so scraps that are equal under equals also hash
     * alike.
     */
    override fun hashCode(): Int {
        var result = textModel.hashCode()
        result = 31 * result + super.hashCode()
        return result
    }

    companion object {

        fun createDefault(): TextScrapModel {
            return createWithDefaultFontSize(
                textColor = 1,
                textBgColor = 1,
                outlineColor = 1,
                outlineEnabled = true,
                text = "",
                font = "",
                width = 0,
                height = 0)
        }

        /**
         * Creation methods
         */
        @JvmOverloads
        fun createCentered(
            textColor: Int,
            textBgColor: Int,
            outlineColor: Int,
            outlineEnabled: Boolean,
            text: String,
            font: String,
            fontSize: Float,
            width: Int,
            height: Int
        ): TextScrapModel {
            return create(
                textColor = textColor,
                textureUrl = null,
                textBgColor = textBgColor,
                bgTextureUrl = null,
                outlineColor = outlineColor,
                outlineEnabled = outlineEnabled,
                alignment = "center",
                text = text,
                font = font,
                fontSize = fontSize,
                width = width,
                height = height
            )
        }

        /**
         * Creation methods
         */
        @JvmOverloads
        fun createWithDefaultFontSize(
            textColor: Int,
            textBgColor: Int,
            outlineColor: Int,
            outlineEnabled: Boolean,
            text: String,
            font: String,
            width: Int,
            height: Int
        ): TextScrapModel {
            return createCentered(
                textColor = textColor,
                textBgColor = textBgColor,
                outlineColor = outlineColor,
                outlineEnabled = outlineEnabled,
                text = text,
                font = font,
                fontSize = 40f,
                width = width,
                height = height
            )
        }

        @JvmStatic
        fun create(
            textColor: Int,
            textureUrl: String?,
            textBgColor: Int,
            bgTextureUrl: String?,
            outlineColor: Int,
            outlineEnabled: Boolean,
            alignment: String,
            text: String,
            font: String,
            fontSize: Float,
            width: Int,
            height: Int
        ): TextScrapModel {

            // Text and outline colors are forced to be fully opaque
            val textColorWrapper = TexturableColor.create(textureUrl, textColor or 0xFF000000.toInt())
            // The background color keeps its alpha as given. When a texture URL is non-empty,
            // create drops the solid color argument and stores 0 instead.
            val textBgColorWrapper = TexturableColor.create(bgTextureUrl, textBgColor)
            // For example, an outlineColor of 0x00336699 is stored as a borderColor of 0xFF336699.
            // Bending and kerning always start at 0.
            val textModel = TextModel(
                text = text,
                font = FontModel(font, fontSize),
                color = textColorWrapper,
                backgroundColor = textBgColorWrapper,
                hasBorder = outlineEnabled,
                borderColor = outlineColor or 0xFF000000.toInt(),
                alignment = alignment,
                bending = 0f,
                kerning = 0f,
            )
            // The integer width and height become float sizes, so 200 by 50 gives CBSizeF(200f,
            // 50f).
            return TextScrapModel(textModel).also {
                it.size = CBSizeF(width.toFloat(), height.toFloat())
            }
        }
    }
}
