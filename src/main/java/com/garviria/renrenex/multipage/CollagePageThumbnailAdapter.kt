/*
 * Feeds a RecyclerView with page thumbnails plus an optional trailing add-page cell, which sits at
 * index pages.size. The adapter owns a private copy of the page list. setPages replaces that list
 * wholesale, movePage swaps two entries and setShowAddPage toggles the extra cell, and each one
 * then sends the matching notify call. Clicks reach the constructor callbacks through the view
 * holders this adapter creates.
 */
package com.garviria.renrenex.multipage

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.drasalor.CollagePageThumbnailUiModel
import databinding.AddPageBinding
import app.multipage.ui.CollagePageThumbnailBinding
import com.bumptech.glide.RequestManager
import java.util.Collections

class CollagePageThumbnailAdapter(
    private val requestManager: RequestManager,
    private val onItemClicked: (CollagePageThumbnailUiModel) -> Unit,
    private val onAddPageClicked: () -> Unit,
) : RecyclerView.Adapter<PageViewHolder>() {

    private val pages = mutableListOf<CollagePageThumbnailUiModel>()
    private var showAddPage = false

    /**
     * Gives -1 when no page is selected; if several are selected, the first one counts.
     */
    val selectedIndex: Int get() = pages.indexOfFirst { it.selected }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
        return if (viewType == VIEW_TYPE_PAGE_THUMBNAIL) {
            CollagePageThumbnailViewHolder(
                CollagePageThumbnailBinding.inflate(LayoutInflater.from(parent.context), parent, false),
                requestManager,
                onItemClicked,
            )
        } else {
            AddPageViewHolder(
                AddPageBinding.inflate(LayoutInflater.from(parent.context), parent, false),
                onAddPageClicked
            )
        }
    }

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        when (holder) {

            is CollagePageThumbnailViewHolder -> holder.bind(pages[position], position)
            is AddPageViewHolder -> holder.bindAddPageClick()
        }
    }

    /**
     * Resets the holder when its view is recycled; for a thumbnail holder this cancels the image
     * load and clears the stored path, so the next bind loads again.
     */
    override fun onViewRecycled(holder: PageViewHolder) {
        holder.bind()
    }

    /**
     * With 3 pages and the add cell shown there are 4 items, and the add cell is at position 3.
     */
    override fun getItemCount() = if (showAddPage) pages.size + 1 else pages.size

    /**
     * Page ids come from the image path's hash, and the add cell gets -1.
     */
    override fun getItemId(position: Int) =
        if (position == pages.size) -1L else pages[position].imagePath.hashCode().toLong()

    override fun getItemViewType(position: Int) =
        if (position == pages.size) VIEW_TYPE_ADD_PAGE else VIEW_TYPE_PAGE_THUMBNAIL

    /**
     * Both notifications use pages.size, the index where the add cell appears or disappears.
     */
    fun setShowAddPage(value: Boolean) {
        showAddPage = value
        if (value)
            notifyItemInserted(pages.size)
        else
            notifyItemRemoved(pages.size)
    }

    fun setPages(collagePageThumbnailUiModels: List<CollagePageThumbnailUiModel>) {
        pages.clear()
        pages.addAll(collagePageThumbnailUiModels)
        notifyDataSetChanged()
    }

    /**
     * Swaps the two entries and reports a move; for adjacent indices, such as 1 to 2 on [A,B,C],
     * the result [A,C,B] is the same as a one-step move.
     */
    fun movePage(fromIndex: Int, toIndex: Int) {
        Collections.swap(pages, fromIndex, toIndex)
        notifyItemMoved(fromIndex, toIndex)
    }

    companion object {
        private const val VIEW_TYPE_PAGE_THUMBNAIL = 0
        private const val VIEW_TYPE_ADD_PAGE = 1
    }
}
