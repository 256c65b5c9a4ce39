/*
 * Shows TemplateUiModel items as image cards, each held by a TemplateHolder built from an inflated
 * ImageCardBinding with the shared Glide RequestManager and the click and long-press callbacks.
 * Binding passes the item plus this adapter's optional category id and name, and recycling calls
 * recycle on the holder.
 */
package com.garviria.renrenex.content.template.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import app.templates.TemplateUiModel
import com.bumptech.glide.RequestManager
import template.select.TemplateClickEvent
import ui.binding.ImageCardBinding

class CategoryTemplateAdapter(
    private val requestManager: RequestManager,
    private val categoryId: String? = null,
    private var categoryName: String? = null,
    private val onTemplateClicked: (TemplateClickEvent) -> Unit = NoOpCategoryClickHandler,
    private val onTemplateLongPress: (TemplateClickEvent) -> Unit = NoOpCategoryLongPressHandler
) : ListAdapter<TemplateUiModel, TemplateHolder>(TemplateUiModelDiffCallback()) {
    /**
     * categoryId and categoryName stay null when the adapter was built without them, and are
     * handed to the holder as they are.
     */
    override fun onBindViewHolder(holder: TemplateHolder, position: Int) =
        holder.bind(getItem(position), categoryId, categoryName)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TemplateHolder {
        val itemBinding = ImageCardBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return TemplateHolder(itemBinding, requestManager, onTemplateClicked, onTemplateLongPress)
    }

    override fun onViewRecycled(holder: TemplateHolder) {
        holder.recycle()
    }

    /**
     * Used when no click callback is supplied, so a tap on a card does nothing.
     */
    internal object NoOpCategoryClickHandler : (TemplateClickEvent) -> Unit {
        override fun invoke(it: TemplateClickEvent) {}
    }

    internal object NoOpCategoryLongPressHandler : (TemplateClickEvent) -> Unit {
        override fun invoke(it: TemplateClickEvent) {}
    }
}
