/*
 * Holds the echoed query and its suggestions, parsed by BingSearchResultDeserializer.
 */
package com.garviria.renrenex.repo

import com.google.gson.annotations.JsonAdapter

@JsonAdapter(BingSearchResultDeserializer::class)
data class BingSearchSuggestionResult(
    val searchTerm: String,
    val keywords: List<String>
)
