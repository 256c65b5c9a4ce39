/*
 * Lists each template picker screen mode with a fixed set of visibility and input flags that the
 * view reads directly. Only NoInternet shows the no-internet view. Loading and Category are the
 * only modes that hide the search bar.
 */
package com.garviria.renrenex.editor.templatepicker.domain

enum class TemplatePickerState(
    val showSearchBar: Boolean,
    val showNoInternet: Boolean,
    val showLoading: Boolean,
    val showFeed: Boolean,
    val showSearchResult: Boolean,
    val showSearchSuggestions: Boolean,
    val searchTextEnabled: Boolean
) {
    NoInternet(
        showSearchBar = true,
        showNoInternet = true,
        showLoading = false,
        showFeed = false,
        showSearchResult = false,
        showSearchSuggestions = false,
        searchTextEnabled = false
    ),
    Loading(
        showSearchBar = false,
        showNoInternet = false,
        showLoading = true,
        showFeed = false,
        showSearchResult = false,
        showSearchSuggestions = false,
        searchTextEnabled = false
    ),
    Feed(
        showSearchBar = true,
        showNoInternet = false,
        showLoading = false,
        showFeed = true,
        showSearchResult = false,
        showSearchSuggestions = false,
        searchTextEnabled = false
    ),
    /**
     * Carries exactly the same flags as SearchTyping, so only the enum constant tells the two
     * modes apart.
     */
    SearchEmptyInput(
        showSearchBar = true,
        showNoInternet = false,
        showLoading = false,
        showFeed = false,
        showSearchResult = false,
        showSearchSuggestions = true,
        searchTextEnabled = true
    ),
    SearchTyping(
        showSearchBar = true,
        showNoInternet = false,
        showLoading = false,
        showFeed = false,
        showSearchResult = false,
        showSearchSuggestions = true,
        searchTextEnabled = true
    ),
    /**
     * Shows the loading indicator while the search text stays enabled, unlike Loading, which also
     * hides the search bar.
     */
    Searching(
        showSearchBar = true,
        showNoInternet = false,
        showLoading = true,
        showFeed = false,
        showSearchResult = false,
        showSearchSuggestions = false,
        searchTextEnabled = true
    ),
    SearchResult(
        showSearchBar = true,
        showNoInternet = false,
        showLoading = false,
        showFeed = false,
        showSearchResult = true,
        showSearchSuggestions = false,
        searchTextEnabled = true
    ),
    /**
     * Reuses the search result view without a search bar or text input, and is one of the two
     * modes, with SearchResult, that show results.
     */
    Category(
        showSearchBar = false,
        showNoInternet = false,
        showLoading = false,
        showFeed = false,
        showSearchResult = true,
        showSearchSuggestions = false,
        searchTextEnabled = false
    )
}
