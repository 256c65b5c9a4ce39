/*
 * Binds one cell of the layout-picker grid through Epoxy. Callers set the public properties, then
 * bind runs in this order: it cancels any pending image load on the recycled view, sets the
 * checked state and loads the option's thumbnail URL with a placeholder. It then resizes the frame
 * and card containers and attaches the click listener.
 */
package com.garviria.renrenex.editor.layoutpicker.view.grid

import android.view.View
import android.widget.FrameLayout
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import app.image2.loadUrl
import com.airbnb.epoxy.EpoxyModel
import com.bumptech.glide.RequestManager
import com.garviria.common.CBSize
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerDrawables
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerIds
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerLayouts
import com.garviria.renrenex.editor.layoutpicker.fastmode.LayoutOption
import com.garviria.util.isNotNullOrEmpty
import com.garviria.widget.view.CheckableImageView

abstract class LayoutThumbnailModel : EpoxyModel<View>() {
    var requestManager: RequestManager? = null
    var checked: Boolean = false
    var clickListener: View.OnClickListener? = null
    /**
     * Copied straight into layout param width and height, so the 0x0 default gives zero-sized
     * containers until callers assign real sizes.
     */
    var containerSize: CBSize = CBSize(0, 0)
    var frameSize: CBSize = CBSize(0, 0)
    var fastModeState: LayoutOption = LayoutOption.createBlank(CBSize(100, 100))

    private fun applySizes(frameContainer: FrameLayout, collageThumbnailContainer: CardView) {
        // Reuses the view's existing params and reassigns them so the new size triggers a
        // relayout; a view with no params throws.
        frameContainer.layoutParams?.apply {
            width = frameSize.width
            height = frameSize.height
            frameContainer.layoutParams = this
        } ?: throw IllegalArgumentException(" cannot be casted to ")
        (collageThumbnailContainer.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            width = containerSize.width
            height = containerSize.height
            collageThumbnailContainer.layoutParams = this
        } ?: throw IllegalArgumentException(" cannot be casted to ")
    }

    override fun bind(itemView: View) {
        // Without a manager, nothing is bound and the recycled view keeps its previous state.
        val manager = requestManager ?: return
        val thumbnail: CheckableImageView = itemView.findViewById(LayoutPickerIds.thumbnail)
        val collageThumbnailContainer: CardView = itemView.findViewById(LayoutPickerIds.collageThumbnailContainer)
        val frame: FrameLayout = itemView.findViewById(LayoutPickerIds.frameContainer)
        // Cancels the earlier item's load so it cannot land in this recycled thumbnail.
        manager.clear(thumbnail)
        thumbnail.setImageDrawable(null)

        thumbnail.isChecked = checked
        // With a null or empty URL, the thumbnail stays empty because its drawable was just
        // cleared.
        if(fastModeState.thumbUrl.isNotNullOrEmpty()) {
            manager.loadUrl(fastModeState.thumbUrl)
                .placeholder(LayoutPickerDrawables.thumbnailPlaceholder)
                .into(thumbnail)
        }

        applySizes(frame, collageThumbnailContainer)
        itemView.setOnClickListener(clickListener)
    }

    override fun getDefaultLayout(): Int {
        return LayoutPickerLayouts.layoutThumbnailItem
    }
}
