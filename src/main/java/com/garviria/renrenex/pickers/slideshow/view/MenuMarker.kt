package com.garviria.renrenex.pickers.slideshow.view

import androidx.recyclerview.widget.DiffUtil
import slideshow.SlideshowConfiguration

/**
 * Diffs the transition list: each entry is one enum constant, so identity and content are the same.
 */
class MenuMarker : DiffUtil.ItemCallback<SlideshowConfiguration.TransitionEffect>() {
    override fun areItemsTheSame(
        oldItem: SlideshowConfiguration.TransitionEffect,
        newItem: SlideshowConfiguration.TransitionEffect
    ): Boolean = oldItem == newItem

    override fun areContentsTheSame(
        oldItem: SlideshowConfiguration.TransitionEffect,
        newItem: SlideshowConfiguration.TransitionEffect
    ): Boolean = oldItem == newItem
}
