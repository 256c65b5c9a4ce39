/*
 * Holds the no-result text view found by id in bindView. It stays null before that, or if the
 * layout lacks the id.
 */
package com.garviria.renrenex.content.store.view.search

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.airbnb.epoxy.EpoxyHolder
import storeres.ViewIds

class SearchNoResultHolder : EpoxyHolder() {

    var textView: AppCompatTextView? = null
        private set

    override fun bindView(itemView: View) {
        textView = itemView.findViewById(ViewIds.noResultText)
    }
}
