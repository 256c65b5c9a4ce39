/*
 * Holds one transition row: a label and a checkable icon found by id in the inflated item layout.
 * bindTransition fills both from the resource ids that TransitionAdapter maps for an effect.
 * setSelectedState restyles the label and checks the icon, and recycle clears the pending image
 * load. The adapter builds holders through create, which inflates the row layout against the
 * RecyclerView parent.
 */
package com.garviria.renrenex.pickers.slideshow.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.garviria.util.android.ext.dpToPx
import com.garviria.widget.view.CheckableImageView
import resourceids.ColorResIds
import resourceids.LayoutIds
import resourceids.StyleResIds
import resourceids.ViewIds
import slideshow.SlideshowConfiguration

class TransitionViewHolder(
    itemView: View,
    private val requestManager: RequestManager
) : RecyclerView.ViewHolder(itemView) {

    private val imageView: CheckableImageView = itemView.findViewById(ViewIds.transitionImage)
    private val labelView: TextView = itemView.findViewById(ViewIds.transitionLabel)

    fun bindTransition(transition: SlideshowConfiguration.TransitionEffect) {
        labelView.text = itemView.context.getString(
            TransitionAdapter.getLabelResId(transition)
        )
        // applyDefaultRequestOptions sets the defaults on the shared RequestManager and returns
        // it, so this load and later loads through that manager use the crop-and-round options.
        requestManager
            .applyDefaultRequestOptions(requestOptions)
            .load(TransitionAdapter.getIconResId(transition))
            .into(imageView)
    }

    fun setSelectedState(isSelected: Boolean) {
        val theme = itemView.context?.theme
        val res = itemView.resources
        // The text appearance is applied first and the color after it, so the swatch color wins
        // over any color the style sets.
        if (isSelected) {
            labelView.setTextAppearance(StyleResIds.styleDialog)
            labelView.setTextColor(res.getColor(ColorResIds.colorSwatchC, theme))
        } else {
            labelView.setTextAppearance(StyleResIds.styleDefault)
            labelView.setTextColor(res.getColor(ColorResIds.colorSwatchB, theme))
        }
        imageView.isChecked = isSelected
    }

    fun recycle() {
        // Cancels the icon load for this view, so a recycled row does not get a late image for its
        // old effect.
        requestManager.clear(imageView)
    }

    companion object {
        /**
         * Built once and shared by all holders. Glide runs transforms in order, so the 2 dp
         * rounding is applied to the output of CenterCrop.
         */
        private val requestOptions =
            RequestOptions().transform(
                CenterCrop(),
                RoundedCorners(2.dpToPx())
            )

        fun create(
            parent: ViewGroup,
            requestManager: RequestManager
        ): TransitionViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            // attachToRoot is false because RecyclerView adds the view itself; passing parent
            // still lets the layout params resolve.
            val view = inflater.inflate(
                LayoutIds.transitionItem,
                parent,
                false
            )
            return TransitionViewHolder(view, requestManager)
        }
    }
}
