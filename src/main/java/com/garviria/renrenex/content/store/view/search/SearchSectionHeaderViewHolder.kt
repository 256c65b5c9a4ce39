package com.garviria.renrenex.content.store.view.search

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.airbnb.epoxy.p_2
import ui.binding.TwoTextBinding

class SearchSectionHeaderViewHolder : p_2() {

    lateinit var title: AppCompatTextView
    lateinit var seeAllText: AppCompatTextView

    private lateinit var binding: TwoTextBinding

    /**
     * title comes from valueText and seeAllText from labelText. The binding's names do not match
     * the holder's.
     */
    override fun a(itemView: View) {
        binding = TwoTextBinding.bind(itemView)
        title = binding.valueText
        seeAllText = binding.labelText
    }
}
