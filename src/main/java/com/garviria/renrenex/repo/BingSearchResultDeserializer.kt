/*
 * Turns Bing's suggestion JSON, a top-level array holding the query string and then an array of
 * suggestion strings, into a BingSearchSuggestionResult that Gson builds through that class's
 * JsonAdapter annotation.
 */
package com.garviria.renrenex.repo

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class BingSearchResultDeserializer : JsonDeserializer<BingSearchSuggestionResult> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): BingSearchSuggestionResult {
        // Throws if the body is not an array or has fewer than two elements.
        val jsonArray = json.asJsonArray
        val searchTerm = jsonArray[0].asString
        val keywords = jsonArray[1].asJsonArray.map { it.asString }
        return BingSearchSuggestionResult(searchTerm, keywords)
    }
}
