/*
 * Holds the two text views of a search section header, looked up through the two-text binding when
 * Epoxy attaches the item view. title maps to valueText and seeAllText maps to labelText.
 */
package com.garviria.renrenex.content.store.view.search

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.airbnb.epoxy.EpoxyHolder
import ui.binding.TwoTextBinding

class SearchSectionHeaderViewHolder : EpoxyHolder() {

    lateinit var title: AppCompatTextView
    lateinit var seeAllText: AppCompatTextView

    private lateinit var binding: TwoTextBinding

    override fun bindView(itemView: View) {
        binding = TwoTextBinding.bind(itemView)
        title = binding.valueText
        seeAllText = binding.labelText
    }
}
