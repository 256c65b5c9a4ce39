/*
 * Feeds paged media picker items into a RecyclerView grid and exposes taps and long presses as
 * read-only streams. getItemViewType maps each item to a ViewType id, onCreateViewHolder turns
 * that id into a camera, media or empty holder, and onBindViewHolder hands the item to that
 * holder's bind. All holders push into the adapter's two subjects, so clicks from any cell reach
 * the same itemClicks and longClicks observers. Only media holders receive the coroutine scope and
 * the long-click subject.
 */
package com.garviria.renrenex.photopicker.view

import android.view.View
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.CoroutineScope

class MediaPickerAdapter(private val coroutineScope: CoroutineScope) :
    PagingDataAdapter<MediaPickerItem, MediaPickerAdapter.ItemViewHolder>(DiffCallback()) {

    private val itemClickSubject = PublishSubject.create<MediaPickerItemClickEvent>()
    val itemClicks: Observable<MediaPickerItemClickEvent> = itemClickSubject.hide()

    private val longClickSubject = PublishSubject.create<MediaPickerItemLongClickEvent>()
    val longClicks: Observable<MediaPickerItemLongClickEvent> = longClickSubject.hide()

    private class DiffCallback : DiffUtil.ItemCallback<MediaPickerItem>() {
        override fun areItemsTheSame(
            oldItem: MediaPickerItem,
            newItem: MediaPickerItem
        ): Boolean {
            // Rows are matched by key alone, so a media item whose url is unchanged counts as the
            // same row across page updates.
            return oldItem.key == newItem.key
        }

        override fun areContentsTheSame(
            oldItem: MediaPickerItem,
            newItem: MediaPickerItem
        ): Boolean {
            return oldItem == newItem
        }
    }

    private fun createViewHolder(
        parent: ViewGroup,
        coroutineScope: CoroutineScope,
        viewType: Int
    ): ItemViewHolder {
        return when (viewType) {
            ViewType.PLACEHOLDER.viewTypeId -> EmptyViewHolder.create(parent)
            ViewType.MEDIA.viewTypeId -> MediaViewHolder.create(parent, coroutineScope, itemClickSubject, longClickSubject)
            // Any id outside the three ViewType values fails fast here instead of producing a
            // holder that cannot bind.
            ViewType.CAMERA.viewTypeId -> CameraViewHolder.create(parent, itemClickSubject)
            else -> throw IllegalArgumentException("Unknown viewType: $viewType")
        }
    }

    override fun getItemViewType(position: Int): Int {
        // PagingDataAdapter returns null for a position whose page is not loaded yet, which maps
        // to the placeholder type and so to an EmptyViewHolder.
        return getItem(position)?.viewType ?: run {
            ViewType.PLACEHOLDER.viewTypeId
        }
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return createViewHolder(parent, coroutineScope, viewType)
    }

    override fun onViewRecycled(holder: ItemViewHolder) {
        // Lets the holder undo its per-item binding before the view goes back to the recycled
        // pool.
        holder.unbind()
        super.onViewRecycled(holder)
    }

    abstract class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(item: MediaPickerItem?)
        abstract fun unbind()
    }
}
