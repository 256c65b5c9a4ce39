/*
 * Shows slideshow photos as a RecyclerView list of checkable thumbnails and reports taps through
 * onItemClicked. The adapter owns a private list that replacePhotos fills and movePhoto reorders.
 * Each holder gets the shared image loader and click callback, loads its photo on bind and cancels
 * that load when recycled.
 */
package com.garviria.renrenex.pickers.slideshow.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding2.CheckableImageBinding
import app.slideshow.SlideshowPhoto
import com.garviria.renrenex.image.elrodor.ResourcerManager

class SlideshowPhotoAdapter(
    private val resourcerManager: ResourcerManager,
    private val onItemClicked: (SlideshowPhoto) -> Unit
) : RecyclerView.Adapter<SlideshowPhotoViewHolder>() {

    /**
     * Private copy of the rows, so later edits to the list passed to replacePhotos do not reach
     * the adapter.
     */
    private val photos: MutableList<SlideshowPhoto> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SlideshowPhotoViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val binding = CheckableImageBinding.inflate(layoutInflater, parent, false)
        return SlideshowPhotoViewHolder(binding, resourcerManager, onItemClicked)
    }

    override fun onBindViewHolder(holder: SlideshowPhotoViewHolder, position: Int) {
        holder.bind(photos[position])
    }

    override fun onViewRecycled(holder: SlideshowPhotoViewHolder) {
        holder.recycle()
    }

    fun replacePhotos(slideshowPhotos: List<SlideshowPhoto>) {
        photos.clear()
        photos.addAll(slideshowPhotos)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = photos.size

    /**
     * The Int hash code is widened to Long, so equal photos get the same id.
     */
    override fun getItemId(position: Int): Long {
        return photos[position].hashCode().toLong()
    }

    /**
     * Both indices must lie in 0 until itemCount, or the list throws
     * IndexOutOfBoundsException. The entry moves to toIndex and the ones between shift by one.
     */
    fun movePhoto(fromIndex: Int, toIndex: Int) {
        // Example: with [A, B, C, D], movePhoto(0, 2) removes A to give [B, C, D], then inserts it
        // at index 2 to give [B, C, A, D].
        photos.add(toIndex, photos.removeAt(fromIndex))
        notifyItemMoved(fromIndex, toIndex)
    }
}
