/*
 * Feeds AnimationItemWithState rows to a RecyclerView through ListAdapter, which diffs each
 * submitted list and updates only rows that changed. Every holder the adapter creates shares the
 * one click listener passed to its constructor.
 */
package com.garviria.renrenex.pickers.animation.list

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import animation.preset.PresetAnimation

class AnimationListAdapter(
    private val listener: OnAnimationClickListener
) : ListAdapter<AnimationItemWithState, AnimationViewHolder>(
    object : DiffUtil.ItemCallback<AnimationItemWithState>() {
        /**
         * Uses data class equality, so a change to isSelected alone makes the row rebind.
         */
        override fun areContentsTheSame(oldItem: AnimationItemWithState, newItem: AnimationItemWithState): Boolean = oldItem == newItem
        /**
         * Rows with the same animation id count as one item, so toggling selection updates that
         * row in place instead of removing and inserting it.
         */
        override fun areItemsTheSame(oldItem: AnimationItemWithState, newItem: AnimationItemWithState): Boolean {
            return oldItem.animation.id == newItem.animation.id
        }
    }
) {
    interface OnAnimationClickListener {
        fun onAnimationClick(animation: PresetAnimation)
    }

    override fun onBindViewHolder(holder: AnimationViewHolder, position: Int) {
        holder.bind(getItem(position)!!)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnimationViewHolder {
        return AnimationViewHolder(parent, listener)
    }
}
