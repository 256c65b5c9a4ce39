/*
 * Looks up a search-term row's views through its binding when Epoxy attaches the item view. It
 * also tints the clear icon with a color from the view's context. SearchTermModel reads these
 * fields in bind and unbind.
 */
package com.garviria.renrenex.content.store.view.search

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.airbnb.epoxy.EpoxyHolder
import res.ColorRes
import ui.binding.OverlayBinding

class SearchTermViewHolder : EpoxyHolder() {

    /**
     * These are assigned only in bindView(). Reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var itemView: View
    lateinit var searchTerm: AppCompatTextView
    lateinit var clearIcon: AppCompatImageView
    lateinit var searchIcon: AppCompatImageView
    lateinit var recentIcon: AppCompatImageView

    private lateinit var binding: OverlayBinding

    override fun bindView(itemView: View) {
        this.itemView = itemView

        binding = OverlayBinding.bind(itemView)
        searchTerm = binding.caption
        clearIcon = binding.closeIcon
        searchIcon = binding.rightIcon
        recentIcon = binding.leftIcon

        // The tint is applied once per holder here, not on each bind, so every row drawn by this
        // holder keeps the same clear-icon color.
        itemView.context?.let { context ->

            val clearIconColor = ContextCompat.getColor(context, ColorRes.clearIconTint)
            clearIcon.drawable.setTint(clearIconColor)
        }
    }
}
