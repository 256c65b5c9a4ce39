/*
 * Epoxy holder for a search-term row. bindView keeps the root view and takes searchTerm from the
 * generated view binding. Both public lateinit fields throw if read before bindView has run.
 */
package com.garviria.renrenex.content.store.view.search

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.airbnb.epoxy.EpoxyHolder
import ui.binding.SearchTermBinding

class SearchTermHolder : EpoxyHolder() {

    lateinit var rootView: View
    lateinit var searchTerm: AppCompatTextView

    private lateinit var binding: SearchTermBinding

    override fun bindView(itemView: View) {
        rootView = itemView
        binding = SearchTermBinding.bind(itemView)
        searchTerm = binding.searchTerm
    }
}
