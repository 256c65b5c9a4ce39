/*
 * An Epoxy model for the grid lists' more button: its chained setters record a size and a click
 * listener, bind applies them to the view inflated from grid_more_button_item, and unbind takes
 * the listener off again.
 */
package com.garviria.renrenex.editor.layoutpicker.view.grid

import android.view.View
import com.airbnb.epoxy.EpoxyModel
import com.airbnb.epoxy.OnModelClickListener
import com.airbnb.epoxy.WrappedEpoxyModelClickListener
import com.garviria.renrenex.google_beta.R

/**
 * The "more grids" cell that ends the layout picker's grid lists. A width and height above zero
 * size the button; otherwise it keeps the size its layout gives it.
 */
open class MoreButtonModel_ : EpoxyModel<View>() {
    private var width = 0
    private var height = 0
    private var clickListener: View.OnClickListener? = null

    fun width(width: Int): MoreButtonModel_ {
        // Epoxy needs onMutation before any field change so it can reject edits to a model already
        // added to an adapter.
        onMutation()
        this.width = width
        return this
    }

    fun height(height: Int): MoreButtonModel_ {
        onMutation()
        this.height = height
        return this
    }

    fun clickListener(listener: OnModelClickListener<MoreButtonModel_, View>?): MoreButtonModel_ {
        onMutation()
        clickListener = listener?.let { WrappedEpoxyModelClickListener(it) }
        return this
    }

    override fun id(id: Long): MoreButtonModel_ {
        super.id(id)
        return this
    }

    override fun bind(view: View) {
        if (width > 0 && height > 0) {
            // Setting layoutParams back, not only editing them, makes the view lay itself out
            // again at the new size.
            view.layoutParams = view.layoutParams.apply {
                width = this@MoreButtonModel_.width
                height = this@MoreButtonModel_.height
            }
        }
        view.setOnClickListener(clickListener)
    }

    override fun unbind(view: View) {
        view.setOnClickListener(null)
    }

    override fun getDefaultLayout(): Int = R.layout.grid_more_button_item
}
