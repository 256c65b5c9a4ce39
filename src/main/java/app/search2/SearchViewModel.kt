/*
 * Holds search state as LiveData: a keyword written through setKeywordInput, plus result and
 * loading values that callers write directly.
 */
package app.search2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.distinctUntilChanged

class SearchViewModel : ViewModel() {

    private val keywordInput = MutableLiveData<String?>(null)

    /**
     * Setting the same keyword twice notifies observers only once.
     */
    val keyword: LiveData<String?> = keywordInput.distinctUntilChanged()

    val result = MutableLiveData<String?>(null)

    val loading = MutableLiveData(false)

    fun setKeywordInput(keyword: String?) {
        keywordInput.value = keyword
    }
}
