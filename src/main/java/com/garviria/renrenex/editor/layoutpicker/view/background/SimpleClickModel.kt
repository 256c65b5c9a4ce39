/*
 * Epoxy model for a single clickable item. Its holder finds the content view once, bind attaches
 * clickListener to it, and unbind removes it so a recycled view keeps no old listener.
 */
package com.garviria.renrenex.editor.layoutpicker.view.background

import android.view.View
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerIds
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerLayouts

abstract class SimpleClickModel : EpoxyModelWithHolder<SimpleClickModel.Holder>() {
    @EpoxyAttribute
    @JvmField
    var clickListener: View.OnClickListener? = null

    override fun bind(holder: Holder) {
        // contentView is set only by bindView. findViewById returns null when the layout lacks
        // LayoutPickerIds.content_view, in which case the !! throws.
        holder.contentView!!.setOnClickListener(clickListener)
    }

    override fun unbind(holder: Holder) {
        holder.contentView!!.setOnClickListener(null)
    }

    override fun getDefaultLayout() = LayoutPickerLayouts.item_simple_click

    class Holder : EpoxyHolder() {
        var contentView: View? = null
            private set

        override fun bindView(itemView: View) {
            contentView = itemView.findViewById(LayoutPickerIds.content_view)
        }
    }
}
