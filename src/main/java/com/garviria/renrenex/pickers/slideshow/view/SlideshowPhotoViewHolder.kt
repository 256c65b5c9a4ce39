package com.garviria.renrenex.pickers.slideshow.view

import androidx.recyclerview.widget.RecyclerView
import app.binding2.CheckableImageBinding
import click.setDebouncedOnClickListener
import app.slideshow.SlideshowPhoto
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.ResourcerManager

class SlideshowPhotoViewHolder(
    private val binding: CheckableImageBinding,
    private val resourcerManager: ResourcerManager,
    private val onItemClicked: (SlideshowPhoto) -> Unit
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Each bind replaces the previous click listener, so a reused holder only reports the photo it
     * currently shows.
     */
    fun bind(slideshowPhoto: SlideshowPhoto) {
        resourcerManager.load(slideshowPhoto.url, DisplaySize.SMALL)
            .loadInto(binding.imagePhoto)
        binding.imagePhoto.isChecked = slideshowPhoto.isSelected
        binding.imagePhoto.setDebouncedOnClickListener {
            onItemClicked(slideshowPhoto)
        }
    }

    /**
     * Called from the adapter's onViewRecycled. It stops this view's image load and drops its
     * listener.
     */
    fun recycle() {
        resourcerManager.cancelLoading(binding.imagePhoto)
        binding.imagePhoto.setOnClickListener(null)
    }
}
