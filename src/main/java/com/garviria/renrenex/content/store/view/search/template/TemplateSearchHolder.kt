/*
 * Epoxy holder that caches the search list's views once per inflated item view, so bind can reach
 * them without repeated lookups. templateListAdapter is lateinit and is set by
 * TemplateSearchController.bind, not by bindView, so reading it before any bind throws.
 */
package com.garviria.renrenex.content.store.view.search.template

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import ui.binding.TextListBinding
import com.airbnb.epoxy.EpoxyHolder
import com.garviria.renrenex.content.template.view.TemplateAdapter
import resources.ViewIds

class TemplateSearchHolder : EpoxyHolder() {
    lateinit var itemView: View
    lateinit var recyclerView: RecyclerView
    lateinit var noResultView: View
    lateinit var templateListAdapter: TemplateAdapter

    private lateinit var binding: TextListBinding

    override fun bindView(itemView: View) {
        this.itemView = itemView
        recyclerView = itemView.findViewById(ViewIds.recyclerView)
        noResultView = itemView.findViewById(ViewIds.noResultView)
        binding = TextListBinding.bind(itemView)
    }


}
