/*
 * Displays one bundle item as a stretched thumbnail inside an inflated item layout and forwards
 * taps to the listener. bind stores the item and starts loading its small-size image, and unbind
 * cancels that load. The adapter calls bind and unbind as RecyclerView binds and recycles the
 * holder.
 */
package com.garviria.renrenex.content.store.view.preview.background

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.store.StoreBundleItem
import bundleitem.LayoutResources
import bundleitem.ResourceIds
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.ResourcerManager

class BundleViewHolder(
    parent: ViewGroup,
    private val isInstalled: Boolean,
    private val listener: OnBundleClickListener?,
    private val resourcerManager: ResourcerManager,
) :
    RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(LayoutResources.itemBundleBackground, parent, false),
    ) {

    /**
     * Set by bind. The click handler reads it, so a tap before the first bind would throw.
     */
    private lateinit var bundleItem: StoreBundleItem

    init {
        // The listener is attached once per holder. It reports whichever item was bound most
        // recently, and does nothing when listener is null.
        itemView.setOnClickListener {
            listener?.onBundleItemClick(bundleItem)
        }
    }

    fun bind(bundleItem: StoreBundleItem) {
        this.bundleItem = bundleItem
        val imageView = itemView.findViewById<ImageView>(ResourceIds.bundleItemImage)
        // FIT_XY stretches the thumbnail to fill the view without keeping its aspect ratio.
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        resourcerManager
            .load(bundleItem.thumbnailUrl, DisplaySize.SMALL)
            .loadInto(imageView)
    }

    fun unbind() {
        val imageView = itemView.findViewById<ImageView>(ResourceIds.bundleItemImage)
        resourcerManager.cancelLoading(imageView)
        // Clearing the drawable keeps a reused view from showing the previous item's thumbnail
        // until the new one loads.
        imageView.setImageDrawable(null)
    }

    interface OnBundleClickListener {
        fun onBundleItemClick(bundleItem: StoreBundleItem)
    }
}
