/*
 * Shows category names in a list, diffing items by the string itself, and keeps one selected
 * position. Each bind passes the holder whether its row is the selected one. Taps go straight to
 * onSelected with the name and position, and assigning selectedPosition restyles the rows.
 */
package com.garviria.renrenex.photoeffect.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.garviria.widget.recyclerview.ExtractedItemDiffCallback
import databinding.CategoryItemBinding

internal class CategoryAdapter(
    val onSelected: (name: String, position: Int) -> Unit
) : ListAdapter<String, CategoryViewHolder>(
    ExtractedItemDiffCallback<String>(identityAttributeExtraction = { it })
) {
    // Assigning a new value rebinds every row, so the old and the new rows both change style;
    // assigning the current value does nothing.
    var selectedPosition = 0
        set(value) {
            if (field == value) return
            field = value
            notifyDataSetChanged()
        }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item, position == selectedPosition, position)
    }

    override fun onBindViewHolder(
        holder: CategoryViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // A bind that carries payloads is ignored and leaves the row as last bound; only binds
        // with empty payloads reach the full bind.
        if (payloads.isNotEmpty()) {
            return
        }
        super.onBindViewHolder(holder, position, payloads)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder =
        CategoryViewHolder(
            binding = CategoryItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            ),
            onSelected = onSelected
        )
}
