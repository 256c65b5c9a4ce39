/*
 * Supplies the DiffUtil item callback that FontPickerAdapter passes to its ListAdapter base to
 * compare font rows.
 */
package com.garviria.renrenex.textpicker

import androidx.recyclerview.widget.DiffUtil

object FontItemCallbacks {
    private object FontItemDiffCallback : DiffUtil.ItemCallback<FontPickerAdapter.FontUiData>() {
        /**
         * Rows count as the same item by font name alone, so a row whose selection or status
         * changes is rebound in place rather than replaced.
         */
        override fun areItemsTheSame(
            oldItem: FontPickerAdapter.FontUiData,
            newItem: FontPickerAdapter.FontUiData
        ): Boolean = oldItem.fontItem.fontViewModel.fontName == newItem.fontItem.fontViewModel.fontName

        /**
         * FontUiData's data-class equality means a change in fontTag, fontItem or isSelected marks
         * the row's content as changed.
         */
        override fun areContentsTheSame(
            oldItem: FontPickerAdapter.FontUiData,
            newItem: FontPickerAdapter.FontUiData
        ): Boolean = oldItem == newItem
    }

    val diffCallback: DiffUtil.ItemCallback<FontPickerAdapter.FontUiData>
        get() = FontItemDiffCallback
}
