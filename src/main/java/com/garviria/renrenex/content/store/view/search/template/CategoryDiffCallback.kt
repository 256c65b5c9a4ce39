/*
 * Tells DiffUtil how to compare categories: rows match by id.
 */
package com.garviria.renrenex.content.store.view.search.template

import androidx.recyclerview.widget.DiffUtil
import com.garviria.renrenex.api.model.TemplateCategory

internal class CategoryDiffCallback : DiffUtil.ItemCallback<TemplateCategory>() {
    override fun areItemsTheSame(oldItem: TemplateCategory, newItem: TemplateCategory): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: TemplateCategory, newItem: TemplateCategory): Boolean {
        // A row counts as unchanged when id and name match, so a change in any other field does
        // not rebind it.
        return oldItem.id == newItem.id && oldItem.name == newItem.name
    }
}
