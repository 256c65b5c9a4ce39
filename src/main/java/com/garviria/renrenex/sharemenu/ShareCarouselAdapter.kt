/*
 * Binds the collage's pages to ShareItemViewHolder instances for the share carousel, using
 * CollageDiffCallback to diff each list passed to submitList. A single watermark flag covers all
 * pages and is passed into every bind. The click subjects given to the constructor are shared by
 * every holder it creates, so the owner observes one stream per kind of click.
 */
package com.garviria.renrenex.sharemenu

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.bumptech.glide.RequestManager
import com.garviria.renrenex.model.collage.PageCollage
import app.binding.ShareMenuCarouselPreviewBinding
import io.reactivex.subjects.PublishSubject

internal class ShareCarouselAdapter(
        private val requestManager: RequestManager,
        private val context: Context,
        private val itemScreenWidthPercentage: Float,
        private val clickWatermarkSubject: PublishSubject<Unit>,
        private val clickPreviewSubject: PublishSubject<Unit>,
) : ListAdapter<PageCollage, ShareItemViewHolder>(CollageDiffCallback()) {

    private var watermarkVisible: Boolean = false

    /**
     * The flag is not part of the list items, so diffing a list would never notice the change.
     * notifyDataSetChanged rebinds every visible holder with the new value.
     */
    fun setWatermarkVisible(watermarkVisible: Boolean) {
        this.watermarkVisible = watermarkVisible
        notifyDataSetChanged()
    }

    override
    fun onBindViewHolder(holder: ShareItemViewHolder, position: Int) {
        holder.bind(getItem(position), watermarkVisible)
    }

    override
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareItemViewHolder {
        // Inflates with attachToRoot false because the RecyclerView attaches item views itself.
        val binding: ShareMenuCarouselPreviewBinding = ShareMenuCarouselPreviewBinding
                .inflate(LayoutInflater.from(parent.context), parent, false)

        return ShareItemViewHolder(
                binding = binding,
                parent = parent,
                context = context,
                itemScreenWidthPercentage = itemScreenWidthPercentage,
                requestManager = requestManager,
                clickWatermarkSubject = clickWatermarkSubject,
                clickPreviewSubject = clickPreviewSubject
        )
    }

    override
    fun onViewRecycled(holder: ShareItemViewHolder) {
        // The holder is unbound before the base class runs its own recycling step.
        holder.unbind()
        super.onViewRecycled(holder)
    }
}
