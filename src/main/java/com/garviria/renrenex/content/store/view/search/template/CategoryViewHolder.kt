/*
 * Epoxy holder for a single category row: bindView keeps the root view and takes the name text
 * view from SingleTextBinding's messageText, and CategoryEpoxyModel.bind fills it.
 */
package com.garviria.renrenex.content.store.view.search.template

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.airbnb.epoxy.EpoxyHolder
import ui.binding.SingleTextBinding

class CategoryViewHolder : EpoxyHolder() {

    /**
     * Both views throw if read before bindView has run.
     */
    lateinit var itemView: View
    lateinit var categoryName: AppCompatTextView
    private lateinit var binding: SingleTextBinding

    override fun bindView(itemView: View) {
        this.itemView = itemView
        binding = SingleTextBinding.bind(itemView)
        categoryName = binding.messageText
    }
}
