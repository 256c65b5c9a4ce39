/*
 * Epoxy model for a bundle card the user can select. bind loads up to five thumbnails and the
 * subtitle, then either disables selection or makes the card clickable, and finally applies
 * bundleSelected to the card and its indicator. A click flips the selected state held by the views
 * and reports it to selectionListener. bundleSelected itself is not changed, so the next bind
 * shows bundleSelected again.
 */
package com.garviria.renrenex.content.store.view.list.backgroundbundle

import android.view.View
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.garviria.renrenex.content.store.view.list.myitembundle.BundleSelectionListener
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.util.android.ext.setSelectableForeground
import app.layout.LayoutIds
import app.store.BundleUiModel
import kotlin.math.min

abstract class SelectableBundleModel : EpoxyModelWithHolder<SelectableBundleHolder>() {
    @set:JvmName("assignBundleUIModel")
    lateinit var bundleUIModel: BundleUiModel

    var selectionListener: BundleSelectionListener? = null
    @set:JvmName("assignResourcerManager")
    lateinit var resourcerManager: ResourcerManager

    var selectionDisabled = false
    var bundleSelected = false

    /**
     * The new state is read from the indicator after the toggle, so the listener gets the value
     * now shown; for example, a click on an unselected card reports true. Without an indicator a
     * click does nothing.
     */
    private fun handleItemClick(holder: SelectableBundleHolder, view: View) {
        holder.selectionIndicator?.let {
            updateSelectionState(holder, !it.isSelected)
            selectionListener?.onBundleSelected(bundleUIModel, it.isSelected)
        }
    }

    private fun updateSelectionState(holder: SelectableBundleHolder, selected: Boolean) {
        holder.rootView?.isSelected = selected
        holder.selectionIndicator?.isSelected = selected
    }

    override fun bind(holder: SelectableBundleHolder) {
        // Five is the number of thumbnail views in the holder. bind does not clear thumbnails
        // before loading, so unbind's clearImages is what empties them between uses.
        val thumbnailCount = min(5, bundleUIModel.itemThumbnailUrls.size)
        holder.loadImages(bundleUIModel.itemThumbnailUrls.take(thumbnailCount))

        holder.titleView?.text = bundleUIModel.subtitle

        // INVISIBLE keeps the indicator's space in the layout. The card is left with no click
        // handler and no foreground.
        if (selectionDisabled) {
            holder.selectionIndicator?.visibility = View.INVISIBLE
            holder.rootView?.setOnClickListener(null)
            holder.rootView?.foreground = null
        } else {
            holder.selectionIndicator?.visibility = View.VISIBLE
            holder.rootView?.let { it.setSelectableForeground() }
            holder.rootView?.setOnClickListener { view ->
                handleItemClick(holder, view)
            }
        }
        // Runs in both branches, so a card with selection disabled still appears selected when
        // bundleSelected is true.
        updateSelectionState(holder, bundleSelected)

    }

    override fun createNewHolder(): SelectableBundleHolder = SelectableBundleHolder(resourcerManager)

    /**
     * Cancels pending thumbnail loads and empties the views before the holder is reused.
     */
    override fun unbind(holder: SelectableBundleHolder) {
        holder.clearImages()
        super.unbind(holder)
    }

    override fun getDefaultLayout(): Int {
        return LayoutIds.SELECTABLE_BUNDLE_ITEM
    }
}
