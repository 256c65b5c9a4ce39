/*
 * Epoxy holder that hosts a nested horizontal RecyclerView of categories. bindView must run before
 * setCategories, because it assigns the lateinit views and attaches the CategoryAdapter, the
 * layout manager and the spacing decoration. setCategories then submits a new list and scrolls
 * back to the start.
 */
package com.garviria.renrenex.content.store.view.search.template

import android.view.View
import androidx.core.view.OneShotPreDrawListener
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.epoxy.EpoxyHolder
import com.garviria.renrenex.api.model.TemplateCategory
import com.garviria.util.android.ext.dpToPx
import resources.ViewIds
import ui.LinearSpacingItemDecoration
import binding.CategoryListBinding

class CategoryListViewHolder(
    onCategorySelected: (TemplateCategory) -> Unit = {}
) : EpoxyHolder() {

    lateinit var itemView: View
    lateinit var recyclerView: RecyclerView
    private lateinit var binding: CategoryListBinding
    // The adapter, and the selection callback it holds, lasts as long as this holder.
    private val adapter = CategoryAdapter(onCategorySelected)

    override fun bindView(itemView: View) {
        this.itemView = itemView
        recyclerView = itemView.findViewById(ViewIds.categoryRecyclerView)
        recyclerView.adapter = adapter
        // Lays the items out in a row from the start edge; false means the order is not reversed.
        recyclerView.layoutManager = LinearLayoutManager(
            itemView.context,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        // Puts 16 dp between neighbouring items and no extra space on the cross axis.
        recyclerView.addItemDecoration(LinearSpacingItemDecoration(16.dpToPx(), 0))
        binding = CategoryListBinding.bind(itemView)
    }

    fun setCategories(categoryList: List<TemplateCategory>) {
        // submitList diffs the list in the background, so the new items may not be in place until
        // a later layout pass.
        adapter.submitList(categoryList)
        // Once laid out with the new list, jump back to the first category
        OneShotPreDrawListener.add(recyclerView) { recyclerView.scrollToPosition(0) }
    }
}
