/*
 * Lets DiffUtil match pages by image path and treat a matched page as unchanged while its page id
 * stays the same.
 */
package com.garviria.renrenex.multipage

import androidx.recyclerview.widget.DiffUtil
import app.drasalor.CollagePageUiModel

class PageDiffCallback : DiffUtil.ItemCallback<CollagePageUiModel>() {

    override fun areItemsTheSame(oldItem: CollagePageUiModel, newItem: CollagePageUiModel): Boolean {
        return oldItem.imagePath == newItem.imagePath
    }

    /**
     * A page whose page id is unchanged counts as unchanged, even if its size differs.
     */
    override fun areContentsTheSame(oldItem: CollagePageUiModel, newItem: CollagePageUiModel): Boolean {
        return oldItem.pageId == newItem.pageId
    }
}
