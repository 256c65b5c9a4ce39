/*
 * Epoxy model for the no-result message. bind formats the noResultMessage string with this model's
 * text as its argument and writes it into the holder's view.
 */
package com.garviria.renrenex.content.store.view.search

import android.annotation.SuppressLint
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import storeres.CtaStrings
import storeres.LayoutIds

@EpoxyModelClass
abstract class SearchNoResultTextModelBase : EpoxyModelWithHolder<SearchNoResultHolder>() {

    @EpoxyAttribute
    var text: String? = null

    @SuppressLint("SetTextI18n")
    override fun bind(holder: SearchNoResultHolder) {
        holder.textView?.apply {
            // The qualified this is needed because inside apply, a bare text means the TextView's
            // own text. If textView is null, nothing is set.
            this.text = context.getString(CtaStrings.noResultMessage, this@SearchNoResultTextModelBase.text)
        }
    }

    override fun createNewHolder(): SearchNoResultHolder {
        return SearchNoResultHolder()
    }

    override fun getDefaultLayout(): Int {
        return LayoutIds.searchNoResult
    }
}
