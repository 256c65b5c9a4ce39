package com.garviria.renrenex.content.store.repository

import org.json.JSONObject

/**
 * Parses the JSON response of the search suggestions GraphQL query
 * into the list of suggested query strings.
 */
fun parseSuggestions(response: String): List<String> {
    val suggestions = mutableListOf<String>()
    val json = JSONObject(response)
    // This throws JSONException if data, search_suggestions, edges, any node or its query string
    // is missing.
    val edges = json.getJSONObject("data")
        .getJSONObject("search_suggestions")
        .getJSONArray("edges")
    for (i in 0 until edges.length()) {
        // The cast throws if an edge is not a JSON object.
        val edge = edges[i] as JSONObject
        val node = edge.getJSONObject("node")
        suggestions.add(node.getString("query"))
    }
    return suggestions
}
