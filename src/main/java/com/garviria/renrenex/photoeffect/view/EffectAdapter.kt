/*
 * Lists filters, diffing them by filterId, and hands each holder the selection callback and the
 * category-style flag. A full bind goes to bind. A bind with payloads calls setItem with the
 * current item instead.
 */
package com.garviria.renrenex.photoeffect.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.garviria.renrenex.photoeffect.domain.FilterUiModel
import com.garviria.widget.recyclerview.ExtractedItemDiffCallback
import databinding.EffectItemBinding

internal class EffectAdapter(
    private val onSelected: (FilterUiModel) -> Unit,
    private val isCategoryStyle: Boolean,
) : ListAdapter<FilterUiModel, FilterItemViewHolder>(
    ExtractedItemDiffCallback<FilterUiModel>(identityAttributeExtraction = { it.filterId })
) {
    override fun onBindViewHolder(holder: FilterItemViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    override fun onBindViewHolder(
        holder: FilterItemViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // With no payloads, super routes to the two-argument onBindViewHolder, which calls bind.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
            return
        }
        val item = getItem(position)
        holder.setItem(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        FilterItemViewHolder(
            EffectItemBinding.inflate(LayoutInflater.from(parent.context), parent, false),
            onSelected = onSelected,
            isCategoryStyle = isCategoryStyle
        )

}
