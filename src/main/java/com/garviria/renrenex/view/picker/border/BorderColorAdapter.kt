/*
 * Feeds a RecyclerView with border choices, each an Option paired with a selected flag, and diffs
 * list updates by Option identity. Each bound holder gets a click listener that looks up the
 * holder's current adapter position and passes that item's Option to onItemClick. Holders are
 * recorded as they are bound. When the adapter leaves its RecyclerView, every recorded
 * ColorOptionViewHolder has its image subscriptions disposed.
 */
package com.garviria.renrenex.view.picker.border

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.image.elrodor.ResourcerManager
import option.Option

internal class BorderColorAdapter(
    private val resourcerManager: ResourcerManager,
    private val onItemClick: (option: Option) -> Unit,
) : ListAdapter<BorderColorAdapter.WrappedColorOption, RecyclerView.ViewHolder>(
    object : DiffUtil.ItemCallback<WrappedColorOption>() {
        override fun areItemsTheSame(
            oldItem: WrappedColorOption,
            newItem: WrappedColorOption
        ): Boolean {
            // Rows are matched by Option alone, so flipping selected counts as a content change
            // that rebinds the row instead of replacing it.
            return oldItem.option == newItem.option
        }

        override fun areContentsTheSame(
            oldItem: WrappedColorOption,
            newItem: WrappedColorOption
        ): Boolean {
            // Data class equality compares both option and selected.
            return oldItem == newItem
        }
    }
){
    // Entries are never removed; the check in onBindViewHolder keeps a recycled holder from being
    // added twice.
    private val boundViewHolders = mutableListOf<RecyclerView.ViewHolder>()

    private fun handleItemClick(holder: RecyclerView.ViewHolder, v: View) {
        val position = holder.bindingAdapterPosition
        // A holder that is being removed or not yet laid out reports NO_POSITION, and returning
        // here keeps getItem from being called with -1.
        if (position == RecyclerView.NO_POSITION) return
        getItem(position).option.let(onItemClick)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val (colorOption, selected) = getItem(position)

        if (holder is ColorOptionViewHolder) {
            holder.bindOption(colorOption, selected)
        }

        if (holder !in boundViewHolders) boundViewHolders.add(holder)

        // The position is resolved at click time, not captured at bind, so clicks stay correct
        // after items move without a rebind.
        holder.itemView.setOnClickListener { v -> handleItemClick(holder, v) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            R.layout.list_item_border,
            parent,
            false
        )
        // Only one view type exists, so viewType is ignored.
        return ColorOptionViewHolder(itemView, resourcerManager)
    }


    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        boundViewHolders.filterIsInstance<ColorOptionViewHolder>().forEach {
            it.disposeSubscriptions()
        }
    }

    data class WrappedColorOption(val option: Option, val selected: Boolean)
}
