/*
 * Pairs a text string with its format model, serialized as "text" and "text_format". The
 * companion's create fills a TextFormatModel from colors, an outline flag and a font name, and
 * both newEmptyInstance and copy go through it.
 */
package com.garviria.renrenex.model.gson

import com.google.gson.InstanceCreator
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Type

class TextJSONModel(
    _text: String,
    format: TextFormatModel
) : InstanceCreator<TextJSONModel> {

    @SerializedName("text")
    var text: String = _text

    @SerializedName("text_format")
    var textFormat: TextFormatModel = format

    override fun createInstance(type: Type): TextJSONModel {
        return newEmptyInstance()
    }


    /**
     * The default from create is only a starting point: both fields are then replaced, with the
     * format taken through its own copy.
     */
    fun copy(): TextJSONModel {
        val model = newEmptyInstance()
        model.text = text
        model.textFormat = textFormat.copy()
        return model
    }

    companion object {
        const val JSON_TAG_TEXT = "text"
        const val JSON_TAG_TEXT_FORMAT = "text_format"
        const val JSON_TAG_SHAPE = "shape"
        const val JSON_TAG_SHAPE_BENDING = "bending"
        const val JSON_TAG_SHAPE_TYPE = "type"
        const val JSON_TAG_SHAPE_TYPE_CURVED = "curved"


        fun create(
            textColor: Int,
            textBgColor: Int,
            outlineColor: Int,
            outlineEnabled: Boolean,
            text: String,
            font: String
        ): TextJSONModel {
            val model = TextFormatModel()
            // Or-ing with -0x1000000 sets the alpha byte to 0xFF, so the outline and text colors
            // are always opaque; for example, 0x00FF0000 becomes 0xFFFF0000. The background color
            // keeps whatever alpha it was given.
            model.textBorderColor = outlineColor or -0x1000000
            model.textBackgroundColor = textBgColor
            model.textColor = textColor or -0x1000000
            model.font = FontModel(font, 40f)
            model.textBorder = outlineEnabled
            model.textAlignment = "center"
            return TextJSONModel(text, model)
        }

        /**
         * Passing 1 for every color gives the text and outline 0xFF000001 and the background 1,
         * with the outline on and an empty text and font name.
         */
        fun newEmptyInstance(): TextJSONModel {
            return create(
                1, // text color
                1, // background color
                1, // outline color
                true, // outline enabled
                "",  // text
                "" // font name
            )
        }
    }
}
