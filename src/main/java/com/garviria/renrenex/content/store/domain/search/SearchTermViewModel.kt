/*
 * Connects the search input field to the shared SearchTermRepository. It exposes the repository's
 * live term, displayed text and focus-request streams, and forwards edits, submits, clears and
 * focus changes back to it. Typing and clearing write termChanges directly with setValue, so those
 * calls must run on the main thread. submitTerm and clearTerm go through the repository, which
 * uses postValue.
 */
package com.garviria.renrenex.content.store.domain.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import io.reactivex.disposables.CompositeDisposable

class SearchTermViewModel(
    private val searchTermRepository: SearchTermRepository,
) : ViewModel() {

    private val disposables = CompositeDisposable()

    /**
     *  real-time input search term
     */
    val searchTerm = searchTermRepository.termChanges
    val displayedTerm = searchTermRepository.termText
    /**
     * Follows the live typed text, not the last submitted term, and has no value until termChanges
     * first gets one.
     */
    val hasSearchTerm = searchTerm.map { it.isNotEmpty() }

    /**
     * Whether the search input field is requested to get focus.
     */
    val isAcquiringFocus = searchTermRepository.focusRequests

    override fun onCleared() {
        disposables.clear()
    }

    fun clearAndReleaseFocus() {
        searchTermRepository.clearTerm()
    }

    fun clearSearchInput() {
        // This empties only the live input; the submitted term and the focus request stay as they
        // are.
        searchTermRepository.termChanges.value = ""
    }

    fun updateSearchText(text: String) {
        searchTermRepository.termChanges.value = text
    }

    fun commitSearchTerm(term: String) {
        searchTermRepository.submitTerm(term)
    }

    /**
     * We want the search input field to get focus.
     */
    fun setFocusAcquiring(acquiringFocus: Boolean) {
        searchTermRepository.setFocusRequest(acquiringFocus)
    }
}
