/*
 * Shows a grid of web photos and gives each cell a WebImageViewHolder that shares the adapter's
 * selection view model. setPhotos replaces the whole list and redraws every cell, so a photo's
 * selection survives only in that view model.
 */
package com.garviria.renrenex.ui.search.media

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garviria.renrenex.api.model.WebPhoto
import com.garviria.renrenex.google_beta.R
import app.tabs.BaseViewHolder

class WebPhotoAdapter(
    private val viewModel: WebImageSelectionViewModel
) : RecyclerView.Adapter<BaseViewHolder<WebPhoto>>() {

    private val photos = ArrayList<WebPhoto>()

    override fun onBindViewHolder(holder: BaseViewHolder<WebPhoto>, position: Int) {
        holder.bind(photos[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<WebPhoto> {
        val root = LayoutInflater.from(parent.context).inflate(R.layout.grid_item_photo, parent, false)
        return WebImageViewHolder(root!!, viewModel)
    }

    /**
     * The items are copied, so later changes to the caller's list are not seen until setPhotos is
     * called again.
     */
    fun setPhotos(photos: List<WebPhoto>) {
        this.photos.clear()
        this.photos.addAll(photos)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return photos.size
    }

}
