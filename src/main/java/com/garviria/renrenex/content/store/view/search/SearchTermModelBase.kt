/*
 * Epoxy model for a tappable search term. bind shows text, or an empty string when it is null, and
 * attaches clickListener to the term view, where null clears an earlier listener.
 */
package com.garviria.renrenex.content.store.view.search

import android.view.View
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import storeres.LayoutIds

@EpoxyModelClass
abstract class SearchTermModelBase : EpoxyModelWithHolder<SearchTermHolder>() {

    @EpoxyAttribute
    var text: String? = null

    @EpoxyAttribute
    var clickListener: View.OnClickListener? = null

    @EpoxyAttribute
    var description: String? = null

    override fun bind(holder: SearchTermHolder) {
        holder.searchTerm.text = text ?: ""
        holder.searchTerm.setOnClickListener(clickListener)
    }

    override fun createNewHolder(): SearchTermHolder {
        return SearchTermHolder()
    }

    override fun getDefaultLayout(): Int {
        return LayoutIds.searchTerm
    }
}
