/*
 * Epoxy model that shows one background picker item either as a solid color swatch with a tinted
 * dropper icon or as a checkable circle whose thumbnail is loaded through ResourcerManager. The
 * Holder looks up its four views once in bindView. bind then uses item.hasBackground() to pick
 * which view is visible and attaches clickListener to that view. The Holder keeps the last dropper
 * tint across rebinds, so applyTint only changes the drawable when the computed color changes.
 * unbind clears the circle's listener and cancels its pending image load.
 */
package com.garviria.renrenex.editor.layoutpicker.view.background

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import background.BackgroundPickerItem
import ui.color.ArgbColor
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerIds
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerLayouts
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerSizes
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.renrenex.image.elrodor.UriScheme
import com.garviria.widget.view.CheckableCircleView

abstract class BackgroundColorModel : EpoxyModelWithHolder<BackgroundColorModel.Holder>() {
    @EpoxyAttribute
    var colorItem: BackgroundPickerItem? = null

    @EpoxyAttribute
    var selected: Boolean = false

    @EpoxyAttribute
    var tintColor: Int = 0

    @EpoxyAttribute
    var clickListener: View.OnClickListener? = null

    @EpoxyAttribute
    var imageLoader: ResourcerManager? = null

    /**
     * Gets the dropper tint from ArgbColor(fillColor).contrastColor, passing white and tintColor,
     * and applies it only when it differs from the holder's last tint. Any previous tint list is
     * cleared before the new tint is set.
     */
    private fun applyTint(
        fillColor: Int,
        holder: Holder
    ) {
        val newTint = ArgbColor(fillColor).contrastColor(Color.WHITE, tintColor)
        if (holder.appliedTint != newTint) {
            holder.appliedTint = newTint
            holder.dropperIcon.drawable.setTintList(null)
            holder.dropperIcon.drawable.setTint(holder.appliedTint)
        }
    }

    override fun bind(holder: Holder) {
        // The item and the loader are both required. If either is null, bind changes nothing, so
        // the views keep the visibility and listeners from their previous binding.
        val item = colorItem ?: return
        val loader = imageLoader ?: return
        if (item.hasBackground()) {
            holder.checkableView.visibility = View.GONE
            holder.magicColorLayout.visibility = View.VISIBLE
            // Color.parseColor throws IllegalArgumentException if thumbnailUri, after
            // UriScheme.COLOR.removePrefix, is not a color string it recognizes.
            val color = Color.parseColor(UriScheme.COLOR.removePrefix(item.thumbnailUri))
            holder.magicColorView.setImageDrawable(ColorDrawable(color))
            applyTint(color, holder)

            // In this branch selected is ignored, and the click goes to the swatch layout rather
            // than the checkable circle.
            holder.magicColorLayout.setOnClickListener(clickListener)
        } else {
            holder.checkableView.visibility = View.VISIBLE
            holder.magicColorLayout.visibility = View.GONE

            // Loads at DisplaySize.SMALL straight into the circle; unbind cancels this load when
            // the holder is recycled.
            loader
                .load(item.thumbnailUri, DisplaySize.SMALL)
                .loadInto(holder.checkableView)

            holder.checkableView.isChecked = selected
            holder.checkableView.setOnClickListener(clickListener)
        }
    }

    override fun unbind(holder: Holder) {
        // Without an imageLoader, unbind returns before clearing the listener or cancelling
        // anything.
        val loader = imageLoader ?: return
        holder.checkableView.setOnClickListener(null)
        loader.cancelLoading(holder.checkableView)
    }

    override fun getDefaultLayout() = LayoutPickerLayouts.item_background_color

    class Holder : EpoxyHolder() {
        lateinit var checkableView: CheckableCircleView
        lateinit var magicColorView: ImageView
        lateinit var dropperIcon: ImageView
        lateinit var magicColorLayout: ConstraintLayout
        /**
         * Last tint set on this holder's dropper, so a rebind that yields the same tint leaves the
         * drawable alone.
         */
        var appliedTint: Int = 0

        override fun bindView(itemView: View) {
            checkableView = itemView.findViewById(LayoutPickerIds.checkable_view)
            magicColorLayout = itemView.findViewById(LayoutPickerIds.magic_color_layout)
            magicColorView = itemView.findViewById(LayoutPickerIds.magic_color_view)
            dropperIcon = itemView.findViewById(LayoutPickerIds.dropper_icon)

            // The gradient colors are read once per holder when its view is bound, not on every
            // model bind.
            val gradientStartColor = itemView.context.getColor(LayoutPickerSizes.magic_color_start)
            val gradientEndColor = itemView.context.getColor(LayoutPickerSizes.magic_color_end)

            checkableView.setGradient(gradientStartColor, gradientEndColor)
        }
    }
}
