/*
 * Inflates one item_animation row and binds an AnimationItemWithState to it, setting the icon,
 * title, checkbox and a title color chosen by the selection flag. The click handler is set once at
 * construction and reads whichever item was last bound.
 */
package com.garviria.renrenex.pickers.animation.list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garviria.renrenex.pickers.animation.AnimationEvaluator
import com.garviria.renrenex.R
import com.garviria.util.android.ext.setTextColorRes
import viewbinding.ItemAnimationBinding

class AnimationViewHolder(
    parent: ViewGroup,
    listener: AnimationListAdapter.OnAnimationClickListener,
) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context)
        .inflate(R.layout.item_animation, parent, false)
) {
    private val binding = ItemAnimationBinding.bind(itemView)
    /**
     * Assigned in bind. A click before the first bind would hit an uninitialized lateinit and
     * throw.
     */
    private lateinit var item: AnimationItemWithState

    init {
        // Reads item when the click happens, so a recycled holder reports the animation it
        // currently shows rather than the one it showed first.
        binding.root.setOnClickListener { listener.onAnimationClick(item.animation) }
    }

    fun bind(item: AnimationItemWithState) {
        this.item = item
        binding.apply {
            icon.setImageResource(item.animation.imageRes)
            title.text = itemView.context.getString(item.animation.titleRes)
            checkbox.isChecked = item.isSelected
            // The color resource follows the same flag as the checkbox, so the title and checkbox
            // always agree.
            title.setTextColorRes(
                if (item.isSelected) {
                    AnimationEvaluator.selectedTitleColor
                } else {
                    AnimationEvaluator.unselectedTitleColor
                }
            )
        }
    }
}
