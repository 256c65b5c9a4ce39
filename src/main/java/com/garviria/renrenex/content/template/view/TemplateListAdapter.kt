/*
 * Lists TemplateUiModel items as full-width cards. Each holder it creates gets the shared Glide
 * RequestManager, the click callback and the screen-width fraction unchanged, binding only passes
 * the item to its holder, and recycled holders are told to recycle. Item and content equality come
 * from TemplateDiffCallback.
 */
package com.garviria.renrenex.content.template.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import ui.binding.DynamicImageItemBinding
import com.bumptech.glide.RequestManager
import com.garviria.renrenex.api.model.TemplateModel
import app.templates.TemplateUiModel
import app.templates.TemplateDiffCallback

class TemplateListAdapter(
    private val requestManager: RequestManager,
    private val onTemplateClicked: (TemplateModel) -> Unit,
    private val itemScreenWidthPercentage: Float,
) : ListAdapter<TemplateUiModel, FullWidthTemplateHolder>(TemplateDiffCallback()) {

    override fun onBindViewHolder(holder: FullWidthTemplateHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FullWidthTemplateHolder {
        val binding = DynamicImageItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return FullWidthTemplateHolder(
            itemScreenWidthPercentage = itemScreenWidthPercentage,
            requestManager = requestManager,
            onTemplateClicked = onTemplateClicked,
            binding = binding
        )
    }

    override fun onViewRecycled(holder: FullWidthTemplateHolder) {
        holder.recycle()
    }
}
