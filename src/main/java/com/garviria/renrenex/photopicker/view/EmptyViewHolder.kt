/*
 * Holds adapter rows with no content: create inflates the checkable item layout without attaching
 * it to the parent, and bind and unbind do no view work.
 */
package com.garviria.renrenex.photopicker.view

import android.view.LayoutInflater
import android.view.ViewGroup
import com.garviria.util.debug.logError
import app.ui.binding.CheckableItemBinding

class EmptyViewHolder(binding: CheckableItemBinding) :
    MediaPickerAdapter.ItemViewHolder(binding.root) {

    companion object {
        fun create(parent: ViewGroup): EmptyViewHolder {
            val binding = CheckableItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return EmptyViewHolder(
                binding
            )
        }

        private val TAG = EmptyViewHolder::class.simpleName
    }

    override fun bind(item: MediaPickerItem?) {
        // Null is the expected item here; a non-null item is only logged with its view type and
        // never shown.
        if (item != null) {
            logError("MediaPickerItem should be null (viewTypeId = ${item.viewType})", tag = TAG)
        }
    }

    override fun unbind() {
    }
}
