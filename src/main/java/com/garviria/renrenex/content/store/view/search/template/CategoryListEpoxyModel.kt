/*
 * Epoxy model for a whole horizontal row of categories. It inflates LayoutIds.itemCategoryList and
 * hands the category list to CategoryListViewHolder on each bind.
 */
package com.garviria.renrenex.content.store.view.search.template

import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.garviria.renrenex.api.model.TemplateCategory
import resources.LayoutIds

abstract class CategoryListEpoxyModel : EpoxyModelWithHolder<CategoryListViewHolder>() {

    @EpoxyAttribute
    var categories: List<TemplateCategory>? = null

    @EpoxyAttribute
    var onCategorySelected: ((TemplateCategory) -> Unit)? = null

    override fun bind(holder: CategoryListViewHolder) {
        // When categories is null, the holder keeps whatever list it showed before.
        categories?.let { holder.setCategories(it) }
    }

    override fun getDefaultLayout(): Int {
        return LayoutIds.itemCategoryList
    }

    override fun createNewHolder(): CategoryListViewHolder {
        // The callback is read only when a holder is created, so a later change does not reach
        // existing holders; null becomes a no-op.
        return CategoryListViewHolder(onCategorySelected ?: {})
    }
}
