/*
 * Builds the border choices from a bundled raw JSON resource. An empty option comes first, then
 * glitter textures from the "textures" array, then solid colours parsed from "borderColor". The
 * whole list is read and parsed when the Single returned by loadOptions is subscribed.
 */
package com.garviria.renrenex.store

import android.content.res.Resources
import android.graphics.Color
import app.util.tryOrNull
import com.garviria.renrenex.google_beta.R
import com.garviria.util.readRawResourceText
import io.reactivex.Single
import option.EmptyOption
import option.Option
import option.OptionProvider
import option.PureColorOption
import option.TextureOption
import org.json.JSONArray
import org.json.JSONObject
import ui.color.colorOf

class BorderColorRepository(
    private val resources: Resources,
) : OptionProvider {

    override fun loadOptions(): Single<List<Option>> {
        // Reading and parsing happen at each subscription, not when the repository is constructed.
        return Single.create { it.onSuccess(readBorderColors()) }
    }

    private fun readBorderColors(): List<Option> {
        val result = mutableListOf<Option>()

        val json =
            JSONObject(resources.readRawResourceText(R.raw.border_color))
        val colors = json.getJSONArray("borderColor").parseColors()
        val textureNames = mutableListOf<String>()
        val textureJsonArray = json.getJSONArray("textures")
        for (i in 0 until textureJsonArray.length()) {
            textureNames.add(textureJsonArray.getString(i))
        }
        val textures = textureNames.map {
            // Texture names are turned into bundled URIs used as both image and thumbnail, e.g.
            // "a.png" becomes "bundled:/GlitterBorder.bundle/a.png".
            val bundledUri = "bundled:/GlitterBorder.bundle/$it"
            TextureOption(bundledUri, bundledUri, isTile = false)
        }

        result.add(EmptyOption())
        result.addAll(textures)
        result.addAll(colors)



        return result
    }

    companion object {
        /**
         * Each entry is turned into a string, parsed with Color.parseColor and paired with its
         * contrast colour. For example "#FF0000" yields red plus the contrast colour of red. The
         * parse runs inside tryOrNull, which is given a log message.
         */
        fun JSONArray.parseColors(): List<Option> {
            val colors = mutableListOf<Option>()

            for (i in 0 until length()) {
                val colorJson = get(i).toString()
                tryOrNull(
                    isLogIssue = true, message = "Failed to parse color string: $colorJson"
                ) {
                    val intColor = Color.parseColor(colorJson)
                    colors.add(
                        PureColorOption(
                            intColor, intColor.colorOf().contrastColor()
                        )
                    )
                }
            }

            return colors
        }
    }
}
