/*
 * Epoxy model that shows one category's name in a row inflated from LayoutIds.itemSearchCategory
 * and attaches the given click listener to the whole row.
 */
package com.garviria.renrenex.content.store.view.search.template

import android.view.View
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.garviria.renrenex.api.model.TemplateCategory
import resources.LayoutIds

abstract class CategoryEpoxyModel : EpoxyModelWithHolder<CategoryViewHolder>() {
    @EpoxyAttribute
    @set:JvmName("assignCategory")
    var category: TemplateCategory? = null

    @EpoxyAttribute
    var clickListener: View.OnClickListener? = null

    @EpoxyAttribute
    var source: String? = null

    override fun bind(holder: CategoryViewHolder) {
        // A null category gives empty text, so a reused view does not keep the previous name.
        holder.categoryName.text = category?.name ?: ""
        // A null listener removes any listener that a reused view still had.
        holder.itemView.setOnClickListener(clickListener)
    }

    override fun getDefaultLayout(): Int {
        return LayoutIds.itemSearchCategory
    }

    override fun createNewHolder(): CategoryViewHolder {
        return CategoryViewHolder()
    }

}
