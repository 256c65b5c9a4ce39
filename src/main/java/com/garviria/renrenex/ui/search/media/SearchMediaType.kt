package com.garviria.renrenex.ui.search.media

/**
 * What the web search page shows: the keyword suggestions or the photos found.
 */
enum class SearchMediaType {
    Suggestion,
    SearchResult
}
