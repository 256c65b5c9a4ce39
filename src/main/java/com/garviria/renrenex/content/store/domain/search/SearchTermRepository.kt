package com.garviria.renrenex.content.store.domain.search

import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.garviria.util.getStringList
import com.garviria.util.isNotNullOrEmpty
import com.garviria.util.putStringList
import com.garviria.util.android.livedata.deferUntilTrue
import connectivity.NetworkState
import app.store.SearchTerms

class SearchTermRepository(
    private val preferences: SharedPreferences,
    phoneStatusRepository: NetworkState,
) {
    private val isOnline = phoneStatusRepository.connectivityLiveData

    // It says that the search input field is requested to have user focus.
    private val focusRequested = MutableLiveData<Boolean>()

    // It says that the user wants to focus on the search input field.
    val isFocusAcquiring: Boolean get() = focusRequested.value == true
    val focusRequests: LiveData<Boolean> = focusRequested


    // internal raw text changes from the input field
    val termChanges = MutableLiveData<String>()

    // the last submitted search term, emptied by clearTerm
    private val termInput = MutableLiveData<String>()

    /**
     * the search term displayed on the search input field
     */
    val termText: LiveData<String> = termInput.deferUntilTrue(isOnline)


    // book keeping recent search.
    private val recentSearchHistory =
        SearchTerms(preferences.getStringList(RECENT_SEARCH_TERM_KEY))
    private val recentSearchTerms = MutableLiveData<List<String>>()
    val recentSearches: LiveData<List<String>> = recentSearchTerms

    init {
        // Publishes the history loaded from preferences so observers start with the saved list.
        recentSearchTerms.postValue(recentSearchHistory.readOnlyTerms)
    }

    /**
     * @see [submitTerm]
     */
    private fun recordRecentTerm(term: String) {
        // Every change is written back to preferences and republished, so storage and observers
        // stay in step.
        recentSearchHistory
            .addTerm(term)
            .also { saveRecentSearches() }
    }

    /**
     * @see [recordRecentTerm]
     */
    private fun saveRecentSearches() {
        preferences.putStringList(
            RECENT_SEARCH_TERM_KEY,
            recentSearchHistory.readOnlyTerms
        )
        recentSearchTerms.postValue(recentSearchHistory.readOnlyTerms)
    }

    /**
     * Clears the submitted term and releases the focus request.
     */
    fun clearTerm() {
        // Only the submitted term is emptied. termChanges keeps the text still in the field.
        termInput.postValue("")
        setFocusRequest(false)
    }

    /**
     * Reads the current value, so a term posted but not yet dispatched is not seen.
     */
    fun hasTerm(): Boolean = termInput.value.isNotNullOrEmpty()

    fun removeRecentSearch(term: String) {
        recentSearchHistory.removeTerm(term)
        saveRecentSearches()
    }

    // Toggle on/off the search input field to get focus.
    fun setFocusRequest(acquiringFocus: Boolean) {
        // No update when value doesn't change
        if (focusRequested.value ?: false == acquiringFocus) {
            return
        }
        focusRequested.postValue(acquiringFocus)
    }

    fun submitTerm(term: String) {
        recordRecentTerm(term)
        // Posting to both keeps the typed text and the submitted term the same.
        termChanges.postValue(term)
        termInput.postValue(term)
    }

    companion object {
        /**
         * Changing this key orphans the previously saved history.
         */
        private const val RECENT_SEARCH_TERM_KEY = "RECENT_SEARCH_TERM"
    }
}
