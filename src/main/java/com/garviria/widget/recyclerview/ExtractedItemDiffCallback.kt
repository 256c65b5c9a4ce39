package com.garviria.widget.recyclerview

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil

/**
 * An implementation of DiffCallback that compares the values extracted from the items with ==.
 * By default, the items themselves are compared.
 */
class ExtractedItemDiffCallback<T : Any>(
  private val contentAttributeExtraction: (T) -> Any? = { it },
  private val identityAttributeExtraction: (T) -> Any? = contentAttributeExtraction
) : DiffUtil.ItemCallback<T>() {

    // Uses ==, so equals decides on the extracted values, and null equals null.
    @SuppressLint("DiffUtilEquals")
    override fun areContentsTheSame(oldItem: T, newItem: T): Boolean {
        return contentAttributeExtraction(oldItem) == contentAttributeExtraction(newItem)
    }

    // Unless given separately, identity reuses the content extraction, so both checks agree.
    override fun areItemsTheSame(oldItem: T, newItem: T): Boolean {
        return identityAttributeExtraction(oldItem) == identityAttributeExtraction(newItem)
    }
}
