package com.garviria.renrenex.activities.roi

import androidx.recyclerview.widget.DiffUtil

/**
 * A swatch keeps its place in the list by its name; its colours are its content.
 */
class SwatchDiffCallback : DiffUtil.ItemCallback<SwatchUIModel>() {
    override fun areItemsTheSame(oldItem: SwatchUIModel, newItem: SwatchUIModel): Boolean =
        oldItem.name == newItem.name

    override fun areContentsTheSame(oldItem: SwatchUIModel, newItem: SwatchUIModel): Boolean =
        oldItem == newItem
}
