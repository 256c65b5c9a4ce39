/*
 * Lists the slideshow transition effects as selectable icon-and-label rows and reports the chosen
 * effect. Items arrive through ListAdapter's submitList and are diffed by the MenuMarker callback.
 * The adapter itself keeps only which effect is selected, starting at None. A tap calls
 * onClickListener, then marks that effect selected and rebinds every row, so the old and new
 * selection both redraw. The companion maps each effect to its label and icon resources for
 * TransitionViewHolder.
 */
package com.garviria.renrenex.pickers.slideshow.view

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.bumptech.glide.RequestManager
import resourceids.TransitionIconResIds
import resourceids.TransitionLabelResIds
import slideshow.SlideshowConfiguration

class TransitionAdapter(
    private val requestManager: RequestManager,
    private val onClickListener: (SlideshowConfiguration.TransitionEffect) -> Unit
) : ListAdapter<SlideshowConfiguration.TransitionEffect, TransitionViewHolder>(MenuMarker()) {

    private var selectedTransition: SlideshowConfiguration.TransitionEffect =
        SlideshowConfiguration.TransitionEffect.None

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TransitionViewHolder {
        return TransitionViewHolder.create(parent, requestManager)
    }

    override fun onBindViewHolder(holder: TransitionViewHolder, position: Int) {
        val marker = getItem(position)
        // A row shows as selected when its effect equals the stored selection.
        val isSelected = marker == selectedTransition

        holder.bindTransition(marker)
        // The listener is replaced on each bind, so it captures the effect now at this position.
        holder.itemView.setOnClickListener { onTransitionClicked(marker, it) }
        holder.setSelectedState(isSelected)
    }

    override fun onViewRecycled(holder: TransitionViewHolder) {
        holder.recycle()
    }

    private fun onTransitionClicked(
        menuMarker: SlideshowConfiguration.TransitionEffect,
        view: View
    ) {
        onClickListener((menuMarker))
        // The listener runs before the selection changes; calling setSelectedTransition directly
        // changes the highlight without firing onClickListener.
        setSelectedTransition(menuMarker)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setSelectedTransition(marker: SlideshowConfiguration.TransitionEffect) {
        this.selectedTransition = marker
        // The items themselves are unchanged, so a diff would find nothing to update; a full
        // rebind lets each row re-read selectedTransition.
        notifyDataSetChanged()
    }

    companion object {
        /**
         * Both when blocks are expressions with no else branch, so adding a TransitionEffect stops
         * compiling until it gets a branch here.
         */
        fun getLabelResId(transition: SlideshowConfiguration.TransitionEffect) =
            when (transition) {
                SlideshowConfiguration.TransitionEffect.None -> TransitionLabelResIds.none
                SlideshowConfiguration.TransitionEffect.Fade -> TransitionLabelResIds.fade
                SlideshowConfiguration.TransitionEffect.FilmRoll -> TransitionLabelResIds.filmRoll
                SlideshowConfiguration.TransitionEffect.Blur -> TransitionLabelResIds.blur
                SlideshowConfiguration.TransitionEffect.Slide -> TransitionLabelResIds.slide
                SlideshowConfiguration.TransitionEffect.Wipe -> TransitionLabelResIds.wipe
            }

        fun getIconResId(transition: SlideshowConfiguration.TransitionEffect) =
            when (transition) {
                SlideshowConfiguration.TransitionEffect.None -> TransitionIconResIds.none
                SlideshowConfiguration.TransitionEffect.Fade -> TransitionIconResIds.fade
                SlideshowConfiguration.TransitionEffect.FilmRoll -> TransitionIconResIds.filmRoll
                SlideshowConfiguration.TransitionEffect.Blur -> TransitionIconResIds.blur
                SlideshowConfiguration.TransitionEffect.Slide -> TransitionIconResIds.slide
                SlideshowConfiguration.TransitionEffect.Wipe -> TransitionIconResIds.wipe
            }
    }
}
