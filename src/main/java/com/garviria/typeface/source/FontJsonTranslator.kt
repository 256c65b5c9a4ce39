/*
 * Turns a server font record into a Font and is plugged into Gson as a JsonDeserializer.
 * deserialize reads the product id, plan flag and install source from the outer node. It rejects
 * sources that are neither asset nor http(s) URLs, then takes the font details from the first
 * entry of items.edges. A bad source or an empty edge list is logged through EventLogger and
 * returns null. A missing required key such as install_source_url, items or font_name still ends
 * in an exception.
 */
package com.garviria.typeface.source

import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import logging.EventLogger
import fonts.Font
import java.lang.reflect.Type

internal class FontJsonTranslator(private val logger: EventLogger) :
        JsonDeserializer<Font>{
    /**
     * Prefers language over language_preferences, and an empty list comes back when neither key
     * exists. A JSON null is skipped, but a non-array value throws at asJsonArray.
     */
    private fun extractLanguages(jsonRoot: JsonObject): MutableList<String> {
        return mutableListOf<String>().apply {
            val languageArray = when {
                jsonRoot.has("language") -> jsonRoot["language"]
                jsonRoot.has("language_preferences") -> jsonRoot["language_preferences"]
                else -> JsonArray()
            }
            if(!languageArray.isJsonNull) {
                for (language in languageArray.asJsonArray) {
                    add(language.asString)
                }
            }
        }
    }

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): Font? {
        // extract asset/url from server json format
        val node = json.asJsonObject["node"].asJsonObject
        val productId = if(node.has("product_id")) node["product_id"].asString else ""
        val byPlan = if (node.has("get_by_subscription")) node["get_by_subscription"].asBoolean else false
        val sourceURL = node["install_source_url"].asString

        val isAsset = sourceURL.matches(Regex("^assets://.+"))
        val isUrl = sourceURL.matches(Regex("^https?://.+"))
        if (!isAsset && !isUrl) {
            val sourceUrlError = "sourceURL should either contains assets or https, sourceURL : $sourceURL"
            logger.logException(IllegalArgumentException(sourceUrlError))
            return null
        }

        val jsonFonts = node["items"].asJsonObject["edges"].asJsonArray
        // More than one edge is only logged and the first is used, while zero edges is logged and
        // returns null.
        if (jsonFonts.size() != 1) {
            logger.logException(IllegalArgumentException("jsonFonts size should be 1, but size is ${jsonFonts.size()}"))
            if (jsonFonts.size() == 0) {
                return null
            }
        }
        val itemNode = jsonFonts[0].asJsonObject["node"].asJsonObject
        val name= itemNode["font_name"].asString
        // A missing display name falls back to font_name, and a missing thumbnail becomes an empty
        // string.
        val displayName = if(itemNode.has("font_display_name")) itemNode["font_display_name"].asString else name
        val thumbnail = if (itemNode.has("thumbnail")) itemNode["thumbnail"].asString else ""
        val languages = extractLanguages(itemNode)

        // !isAsset is true for http(s) sources, and the third argument is always an empty list.
        return Font(
            productId,
            name,
            emptyList(),
            displayName,
            !isAsset,
            thumbnail,
            sourceURL,
            byPlan,
            languages
        )
    }
}
