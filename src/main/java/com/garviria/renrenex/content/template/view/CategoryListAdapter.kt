/*
 * Shows template categories as a list of title rows and reports a tapped category to the listener
 * passed in. List updates are diffed with TemplateDiffCallback, and recycling calls unbind on the
 * holder.
 */
package com.garviria.renrenex.content.template.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.garviria.renrenex.api.model.TemplateCategory
import ui.resources.LayoutIds

class CategoryListAdapter(private val listener: (TemplateCategory) -> Unit) :
    ListAdapter<TemplateCategory, TitleViewHolder>(
        TemplateDiffCallback()
    ) {
    override fun onBindViewHolder(holder: TitleViewHolder, position: Int) {
        val category = getItem(position)
        // The click handler captures the category read at this bind, so it is set again on every
        // bind to match the row's current item.
        holder.itemView.setOnClickListener { listener.invoke(category) }
        holder.bind(category)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TitleViewHolder {
        val context = parent.context

        val view = LayoutInflater.from(context)
            .inflate(LayoutIds.itemCategoryTitle, parent, false)
        return TitleViewHolder(view)
    }

    override fun onViewRecycled(holder: TitleViewHolder) {
        holder.unbind()
    }
}
