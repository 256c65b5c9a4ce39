/*
 * Epoxy model for a plain grid cell whose container gets a fixed pixel width and height and passes
 * clicks to clickListener.
 */
package com.garviria.renrenex.editor.layoutpicker.view.grid

import android.view.View
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyModel
import com.airbnb.epoxy.EpoxyModelClass
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerIds
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerLayouts

@EpoxyModelClass
abstract class FixedSizeGridModel : EpoxyModel<View>() {
    @EpoxyAttribute
    var width: Int = 0

    @EpoxyAttribute
    var height: Int = 0

    @EpoxyAttribute
    var clickListener: View.OnClickListener? = null

    override fun bind(itemView: View) {
        val container = itemView.findViewById<View>(LayoutPickerIds.gridContainer)

        // The existing layout params are changed in place, so requestLayout is needed for the new
        // size to apply. With the 0 defaults the container collapses.
        container.layoutParams.width = width
        container.layoutParams.height = height
        container.requestLayout()

        container.setOnClickListener(clickListener)
    }

    override fun getDefaultLayout() = LayoutPickerLayouts.fixedSizeGridItem
}
