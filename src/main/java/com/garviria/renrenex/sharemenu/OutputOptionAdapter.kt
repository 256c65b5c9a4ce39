/*
 * Shows share output choices as a vertical list, one row per OutputOptionListItem with its icon
 * and name. DiffUtil compares rows through DiffCallback, and each bound row gets a debounced click
 * that passes the row's option to the callback given at construction.
 */
package com.garviria.renrenex.sharemenu

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import databinding.OutputOptionItemBinding
import app.click.setDebouncedOnClickListener

/**
 * Clicks are reported as the item's ShareOption, not its position, so the callback does not
 * depend on list order.
 */
internal class OutputOptionAdapter(
    private val onItemClicked: (ShareOption) -> Unit,
) : ListAdapter<OutputOptionListItem, OutputOptionAdapter.OptionViewHolder>(DiffCallback()) {

    override fun onBindViewHolder(
        holder: OptionViewHolder,
        position: Int,
    ) {
        val item = getItem(position)
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
        val view = OutputOptionItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return OptionViewHolder(view, parent.resources)
    }

    private class DiffCallback : DiffUtil.ItemCallback<OutputOptionListItem>() {
        override fun areItemsTheSame(
            oldItem: OutputOptionListItem,
            newItem: OutputOptionListItem
        ): Boolean {
            // Rows count as the same item when their ShareOption matches, so a changed name or
            // icon for the same option is treated as an update to the existing row.
            return oldItem.outputOption == newItem.outputOption
        }

        override fun areContentsTheSame(
            oldItem: OutputOptionListItem,
            newItem: OutputOptionListItem
        ): Boolean {
            // Data class equality compares icon, option and name, so any change among them rebinds
            // the row.
            return oldItem == newItem
        }
    }

    inner class OptionViewHolder(
        private val binding: OutputOptionItemBinding,
        private val resources: Resources,
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: OutputOptionListItem) {
            binding.icon.setImageResource(item.iconResId)
            binding.nameText.text = item.name
            // The listener is set again on every bind, so a recycled holder reports the item it
            // currently shows rather than an earlier one.
            binding.root.setDebouncedOnClickListener {
                onItemClicked(item.outputOption)
            }
        }
    }
}
