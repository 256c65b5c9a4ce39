/*
 * Inflates a sticker preview row, binds it to a store bundle item and forwards taps to an optional
 * listener. bind stores the item, sets the checked state from the selected list and starts a small
 * thumbnail load through the resource manager. onItemClick reads the lateinit bundleItem, so bind
 * must run before the row can be tapped. recycle undoes the image side of bind when the holder is
 * reused.
 */
package com.garviria.renrenex.content.store.view.preview.sticker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.store.StoreBundleItem
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.widget.view.CheckableStickerView
import previewres.LayoutResources
import previewres.ResourceIds

class StickerBundleViewHolder(
    parent: ViewGroup,
    isInstalled: Boolean,
    private val listener: OnBundleClickListener?,
    private val resourcerManager: ResourcerManager
) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(LayoutResources.stickerPreviewItem, parent, false)) {

    interface OnBundleClickListener {
        fun onBundleClick(bundleItem: StoreBundleItem)
    }

    private val installed: Boolean = isInstalled
    private lateinit var bundleItem: StoreBundleItem

    init {
        itemView.setOnClickListener { onItemClick(it) }
    }

    private fun onItemClick(view: View) {
        listener?.onBundleClick(bundleItem)
    }

    fun bind(bundleItem: StoreBundleItem, selectedItems: List<StoreBundleItem>?) {
        this.bundleItem = bundleItem
        // The inflated layout root must be a CheckableStickerView, or this cast throws
        // ClassCastException.
        val stickerView = itemView as CheckableStickerView

        // A null selection list leaves the row unchecked. Membership uses the item's equals.
        stickerView.isChecked = selectedItems?.contains(bundleItem) ?: false

        val imageView = itemView.findViewById<ImageView>(ResourceIds.stickerImage)
        val request = resourcerManager.load(bundleItem.thumbnailUrl, DisplaySize.SMALL)
        request.loadInto(imageView)
    }

    fun recycle() {
        val imageView = itemView.findViewById<ImageView>(ResourceIds.stickerImage)
        // Cancels any pending load for this view, then clears the drawable so a reused holder
        // shows no stale thumbnail before its next bind.
        resourcerManager.cancelLoading(imageView)
        imageView.setImageDrawable(null)
    }
}
