/*
 * Epoxy model for one collage thumbnail cell. On bind it clears any image left on a recycled view
 * and sets the check state. It then loads the option's thumbnail URL through the given Glide
 * request manager, sizes the card to size and installs the click listener.
 */
package com.garviria.renrenex.editor.layoutpicker.view.grid

import android.view.View
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import app.image2.loadUrl
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyModel
import com.airbnb.epoxy.EpoxyModelClass
import com.bumptech.glide.RequestManager
import com.garviria.common.CBSize
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerDrawables
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerIds
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerLayouts
import com.garviria.renrenex.editor.layoutpicker.fastmode.LayoutOption
import com.garviria.util.isNotNullOrEmpty
import com.garviria.widget.view.CheckableImageView

@EpoxyModelClass
abstract class CollageThumbnailModel : EpoxyModel<View>() {

    @EpoxyAttribute
    var collage: LayoutOption = LayoutOption.createBlank(CBSize(100, 100))

    @EpoxyAttribute
    var size: CBSize = CBSize(0, 0)

    @EpoxyAttribute
    var isChecked = false

    @EpoxyAttribute
    var clickListener: View.OnClickListener? = null

    @EpoxyAttribute
    var requestManager: RequestManager? = null

    /**
     * Writes size, in pixels, into the card's layout params. The card must sit directly in a
     * ConstraintLayout, or an IllegalArgumentException is thrown. Assigning the params back makes
     * the view lay itself out again.
     */
    private fun applyThumbnailSize(collageThumbnailContainer: CardView) {
        (collageThumbnailContainer.layoutParams as? ConstraintLayout.LayoutParams)?.let {
            it.width = size.width
            it.height = size.height
            collageThumbnailContainer.layoutParams = it
        } ?: throw IllegalArgumentException(" cannot be casted to ")
    }

    override fun bind(itemView: View) {
        // With no request manager the whole bind is skipped, so the view keeps the check state,
        // image and click listener from its previous binding.
        val requestManager = requestManager ?: return
        val thumbnailView: CheckableImageView = itemView.findViewById(LayoutPickerIds.collageThumbnail)
        val collageThumbnailContainer: CardView = itemView.findViewById(LayoutPickerIds.collageThumbnailContainer)

        // Cancelling the earlier load and dropping the drawable keeps a recycled cell from showing
        // another collage's image, or from receiving it later.
        requestManager.clear(thumbnailView)
        thumbnailView.setImageDrawable(null)
        thumbnailView.isChecked = this.isChecked
        // A null or empty URL leaves the thumbnail blank, with no placeholder either.
        if (collage.thumbUrl.isNotNullOrEmpty()) {
            requestManager.loadUrl(collage.thumbUrl)
                .placeholder(LayoutPickerDrawables.collageThumbnailImage)
                .into(thumbnailView)
        }

        applyThumbnailSize(collageThumbnailContainer)
        itemView.setOnClickListener(clickListener)
    }

    override fun getDefaultLayout() = LayoutPickerLayouts.collageThumbnailItem
}
