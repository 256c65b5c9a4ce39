/*
 * Tells DiffUtil that two PageCollage entries are the same item when their pageId matches, and
 * unchanged only when the two objects are equal.
 */
package com.garviria.renrenex.sharemenu

import androidx.recyclerview.widget.DiffUtil
import com.garviria.renrenex.model.collage.PageCollage

class CollageDiffCallback : DiffUtil.ItemCallback<PageCollage>() {

    override fun areItemsTheSame(oldItem: PageCollage, newItem: PageCollage): Boolean =
        oldItem.pageId == newItem.pageId

    override fun areContentsTheSame(oldItem: PageCollage, newItem: PageCollage): Boolean =
        oldItem == newItem
}
