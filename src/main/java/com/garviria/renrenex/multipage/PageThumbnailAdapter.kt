/*
 * Shows CollagePageUiModel items in CollagePageViewHolder rows, with ListAdapter diffing list
 * updates through PageDiffCallback. Each holder receives the Glide RequestManager, the
 * screen-width fraction and both click callbacks when it is created. Binding then passes only the
 * item and its position.
 */
package com.garviria.renrenex.multipage

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import app.drasalor.CollagePageUiModel
import databinding.CollagePageBinding
import com.bumptech.glide.RequestManager

class PageThumbnailAdapter(
    private val requestManager: RequestManager,
    private val itemScreenWidthPercentage: Float,
    private val onItemClicked: (position: Int) -> Unit,
    private val onBlankClicked: () -> Unit,
) : ListAdapter<CollagePageUiModel, CollagePageViewHolder>(PageDiffCallback()) {

    /**
     * Exposes ListAdapter's protected getItem to outside callers. The position must lie within the
     * current list.
     */
    fun getPageItem(position: Int): CollagePageUiModel = getItem(position)

    override fun onBindViewHolder(holder: CollagePageViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item, position)
    }

    /**
     * The binding is inflated without attaching to parent, because RecyclerView attaches item
     * views itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CollagePageViewHolder(
        CollagePageBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        ),
        parent,
        requestManager,
        itemScreenWidthPercentage,
        onItemClicked,
        onBlankClicked
    )
}
