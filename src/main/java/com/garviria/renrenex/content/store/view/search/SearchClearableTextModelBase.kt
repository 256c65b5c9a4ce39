/*
 * Epoxy model base for a section header with a title and an optional clear action, bound to
 * SearchSectionHeaderViewHolder. Epoxy generates the concrete model from the annotated attributes.
 */
package com.garviria.renrenex.content.store.view.search

import android.view.View
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.garviria.util.android.ext.setTextColorRes
import storeres.ColorRes
import storeres.LayoutIds

@EpoxyModelClass
abstract class SearchClearableTextModelBase : EpoxyModelWithHolder<SearchSectionHeaderViewHolder>() {

    @EpoxyAttribute
    var text: String? = null

    @EpoxyAttribute
    var isShowClear: Boolean = false

    @EpoxyAttribute
    var isSelected: Boolean = false

    @EpoxyAttribute
    var clickListener: View.OnClickListener? = null

    override fun bind(holder: SearchSectionHeaderViewHolder) {
        holder.title.text = text ?: ""
        // The clear action lives in seeAllText. GONE removes it from layout when hidden, and the
        // listener is reset on every bind, so a null listener clears an earlier one.
        holder.seeAllText.visibility = if (isShowClear) View.VISIBLE else View.GONE
        holder.seeAllText.setOnClickListener(clickListener)
        // The title colour switches between selected and unselected resources.
        holder.title.setTextColorRes(if (isSelected) ColorRes.textSelected else ColorRes.textUnselected)
    }

    override fun createNewHolder(): SearchSectionHeaderViewHolder {
        return SearchSectionHeaderViewHolder()
    }

    override fun getDefaultLayout(): Int {
        return LayoutIds.searchClearableText
    }
}
