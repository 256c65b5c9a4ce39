/*
 * Lets DiffUtil match template rows by id alone and rebind a matched row only when its id or
 * isVipUser differs; changes to any other field leave the row as it was.
 */
package com.garviria.renrenex.content.template.view

import androidx.recyclerview.widget.DiffUtil
import app.templates.SingleCategoryUserTemplates

class TemplateItemDiffCallback : DiffUtil.ItemCallback<SingleCategoryUserTemplates>() {
    override fun areContentsTheSame(
        oldItem: SingleCategoryUserTemplates,
        newItem: SingleCategoryUserTemplates
    ): Boolean {
        return oldItem.id == newItem.id && oldItem.isVipUser == newItem.isVipUser
    }

    override fun areItemsTheSame(
        oldItem: SingleCategoryUserTemplates,
        newItem: SingleCategoryUserTemplates
    ): Boolean {
        return oldItem.id == newItem.id
    }
}
