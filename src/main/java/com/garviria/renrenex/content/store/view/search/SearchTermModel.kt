/*
 * Epoxy model for one search-term row. bind shows the term, sends taps on it to submitListener,
 * and shows the clear icon only when clearListener is set. The type string chooses between the
 * recent icon and the search icon. Both listeners are left out of the hash, so changing only a
 * listener does not make Epoxy treat the model as changed.
 */
package com.garviria.renrenex.content.store.view.search

import android.view.View
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyModelWithHolder
import res.LayoutIds

abstract class SearchTermModel : EpoxyModelWithHolder<SearchTermViewHolder>() {

    @EpoxyAttribute
    var term: String? = null
    @EpoxyAttribute
    var type: String? = null
    @EpoxyAttribute(EpoxyAttribute.Option.DoNotHash)
    var clearListener: ((SearchTermModel) -> Unit)? = null
    @EpoxyAttribute(EpoxyAttribute.Option.DoNotHash)
    var submitListener: ((term: String, type: String) -> Unit)? = null

    override fun bind(holder: SearchTermViewHolder) {
        holder.searchTerm.text = term ?: ""
        holder.searchTerm.setOnClickListener {
            // Taps do nothing unless both term and type are non-null.
            val searchTerm = term ?: return@setOnClickListener
            val type = type ?: return@setOnClickListener
            submitListener?.invoke(searchTerm, type)
        }
        holder.clearIcon.visibility = if (clearListener == null) View.GONE else View.VISIBLE
        holder.clearIcon.setOnClickListener { clearListener?.invoke(this) }

        val isRecent = type == "recent"
        holder.recentIcon.visibility = if (isRecent) View.VISIBLE else View.GONE
        holder.searchIcon.visibility = if (isRecent) View.GONE else View.VISIBLE
    }

    override fun createNewHolder(): SearchTermViewHolder = SearchTermViewHolder()

    override fun unbind(holder: SearchTermViewHolder) {
        super.unbind(holder)
        holder.searchTerm.text = ""
    }

    override fun getDefaultLayout(): Int = LayoutIds.searchTermItem
}
