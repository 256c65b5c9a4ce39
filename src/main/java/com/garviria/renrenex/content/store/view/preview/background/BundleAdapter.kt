/*
 * Feeds a bundle's items to a RecyclerView. It keeps its own copy of the list and an installed
 * flag that is handed to each newly created BundleViewHolder. The flag is read only at holder
 * creation, and a holder's image load is cancelled when RecyclerView recycles it.
 */
package com.garviria.renrenex.content.store.view.preview.background

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.store.StoreBundleItem
import com.garviria.renrenex.image.elrodor.ResourcerManager

class BundleAdapter(
    private val listener: BundleViewHolder.OnBundleClickListener?,
    private val resourcerManager: ResourcerManager,
) : RecyclerView.Adapter<BundleViewHolder>() {

    /**
     * Changed only by setItems, which copies the given elements into this list.
     */
    private val items = mutableListOf<StoreBundleItem>()

    private var isInstalled = false

    init {
        // Stable ids let RecyclerView match items across full reloads by the id from getItemId.
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BundleViewHolder {
        return BundleViewHolder(parent, isInstalled, listener, resourcerManager)
    }

    override fun onBindViewHolder(holder: BundleViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onViewRecycled(holder: BundleViewHolder) {
        // Cancels any pending thumbnail load and clears the image before the holder is reused.
        holder.unbind()
    }

    fun setInstalled(installed: Boolean) {
        isInstalled = installed
    }

    fun setItems(newItems: List<StoreBundleItem>) {
        items.clear()
        items += newItems
        // Every replacement redraws the whole list, because no diff is computed.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    /**
     * The id is the hash of the thumbnail URL, so an item whose URL is unchanged keeps its id
     * across setItems calls.
     */
    override fun getItemId(position: Int): Long = items[position].thumbnailUrl.hashCode().toLong()
}
