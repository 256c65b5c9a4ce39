/*
 * Binds one slideshow photo to a checkable thumbnail. bind starts a small-size image load, sets
 * the checked state from the photo's selected flag and wires the tap. recycle undoes the load and
 * the tap, so a reused view does not act for its old photo.
 */
package com.garviria.renrenex.pickers.slideshow.view

import androidx.recyclerview.widget.RecyclerView
import app.binding2.CheckableImageBinding
import app.click.setDebouncedOnClickListener
import app.slideshow.SlideshowPhoto
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.ResourcerManager

class SlideshowPhotoViewHolder(
    private val binding: CheckableImageBinding,
    private val resourcerManager: ResourcerManager,
    private val onItemClicked: (SlideshowPhoto) -> Unit
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(slideshowPhoto: SlideshowPhoto) {
        resourcerManager.load(slideshowPhoto.url, DisplaySize.SMALL)
            .loadInto(binding.checkableImage)
        binding.checkableImage.isChecked = slideshowPhoto.selected
        // A new listener is set on every bind, so the tap always carries the photo now shown.
        binding.checkableImage.setDebouncedOnClickListener {
            onItemClicked(slideshowPhoto)
        }
    }

    fun recycle() {
        resourcerManager.cancelLoading(binding.checkableImage)
        binding.checkableImage.setOnClickListener(null)
    }
}
