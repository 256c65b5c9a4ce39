/*
 * Shows a list of TemplateCategory values as rows inflated from LayoutIds.itemCategory and reports
 * taps through the constructor callback. ListAdapter diffs each submitted list with
 * CategoryDiffCallback, each row is filled by CategoryItemViewHolder.bind, and recycling a row
 * clears that holder's disposables.
 */
package com.garviria.renrenex.content.store.view.search.template

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.garviria.renrenex.api.model.TemplateCategory
import resources.LayoutIds

/**
 * A [ListAdapter] for displaying [TemplateCategory] items in a horizontal RecyclerView.
 */
internal class CategoryAdapter(
    private val onCategorySelected: (TemplateCategory) -> Unit,
) : ListAdapter<TemplateCategory, CategoryItemViewHolder>(CategoryDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryItemViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(LayoutIds.itemCategory, parent, false)
        return CategoryItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: CategoryItemViewHolder, position: Int) {
        val categoryItem = getItem(position)
        holder.bind(categoryItem)
        // The listener is set again on every bind, so a recycled view reports the item it shows
        // now rather than the one it showed before.
        holder.itemView.setOnClickListener {
            onCategorySelected(categoryItem)
        }
    }

    override fun onViewRecycled(holder: CategoryItemViewHolder) {
        holder.clearDisposables()
    }
}
