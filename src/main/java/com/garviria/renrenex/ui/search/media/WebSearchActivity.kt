package com.garviria.renrenex.ui.search.media

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.garviria.renrenex.api.model.WebPhoto
import com.garviria.renrenex.content.store.domain.search.SearchTermViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The web image search on its own screen: WebSearchFragment searches the "keyword" the screen is
 * started with. Going back after picking photos keeps them in [selectedResult] and returns
 * RESULT_OK; going back without a pick returns RESULT_CANCELED.
 */
class WebSearchActivity : FragmentActivity() {

    private val searchTermViewModel by viewModel<SearchTermViewModel>()
    private val selectionViewModel by viewModel<WebImageSelectionViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val fragment = WebSearchFragment.newInstance(intent.getBooleanExtra("is_search_background", false))
            supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commitNow()
            intent.getStringExtra("keyword")?.let { searchTermViewModel.commitSearchTerm(it) }
        }
    }

    override fun onBackPressed() {
        val picked = selectionViewModel.getSelectedPhotos().value.orEmpty()
        if (picked.isNotEmpty()) {
            selectedResult = picked
            setResult(RESULT_OK)
        }
        super.onBackPressed()
    }

    companion object {
        /** The photos the last web search returned with. */
        @JvmStatic
        var selectedResult: List<WebPhoto>? = null
    }
}
