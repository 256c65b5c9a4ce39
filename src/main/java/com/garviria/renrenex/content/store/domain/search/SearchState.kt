/*
 * Enumerates five search states, from having no internet to showing a search result.
 */
package com.garviria.renrenex.content.store.domain.search

enum class SearchState {
    NO_INTERNET, EMPTY_INPUT, TYPING, SEARCHING, SEARCH_RESULT;
}
