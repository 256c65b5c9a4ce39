/*
 * Binds one category row, switching the text appearance, text colour and background between
 * selected and unselected styles, and reports taps with the item and its position.
 */
package com.garviria.renrenex.photoeffect.view

import androidx.recyclerview.widget.RecyclerView
import com.garviria.renrenex.photoeffect.PhotoEffectDrawables
import com.garviria.renrenex.photoeffect.PhotoEffectStyles
import com.garviria.renrenex.photoeffect.PhotoEffectTextColors
import com.garviria.util.android.ext.setTextColorRes
import androidx.core.content.ContextCompat
import databinding.CategoryItemBinding

internal class CategoryViewHolder internal constructor(
    private val binding: CategoryItemBinding,
    private val onSelected: (name: String, position: Int) -> Unit
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(item: String, selected: Boolean, position: Int) {
        val context = itemView.context
        binding.categoryName.text = item
        if (selected) {
            // The colour is set after the appearance, so a text colour inside the appearance style
            // does not override it.
            binding.categoryName.setTextAppearance(PhotoEffectStyles.selectedCategoryAppearance)
            binding.categoryName.setTextColorRes(PhotoEffectTextColors.selectedCategoryText)
            binding.categoryBackground.background =
                ContextCompat.getDrawable(context, PhotoEffectDrawables.selectedCategoryBackground)
        } else {
            binding.categoryName.setTextAppearance(PhotoEffectStyles.unselectedCategoryAppearance)
            binding.categoryName.setTextColorRes(PhotoEffectTextColors.unselectedCategoryText)
            // The background is cleared so a recycled holder that was selected loses its
            // highlight.
            binding.categoryBackground.background = null
        }
        // The listener captures the position from this bind, so a tap reports the position the row
        // had when it was last bound.
        itemView.setOnClickListener { onSelected(item, position) }
    }
}
