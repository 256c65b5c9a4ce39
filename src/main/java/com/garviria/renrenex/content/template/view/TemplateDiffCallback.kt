/*
 * Tells DiffUtil two TemplateCategory entries are the same item when their ids match, and
 * unchanged only when their names also match.
 */
package com.garviria.renrenex.content.template.view

import androidx.recyclerview.widget.DiffUtil
import com.garviria.renrenex.api.model.TemplateCategory

class TemplateDiffCallback : DiffUtil.ItemCallback<TemplateCategory>() {
    override fun areItemsTheSame(
        oldItem: TemplateCategory,
        newItem: TemplateCategory
    ): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(
        oldItem: TemplateCategory,
        newItem: TemplateCategory
    ): Boolean {
        return oldItem.id == newItem.id && oldItem.name == newItem.name
    }
}
