/*
 * Holds the add-page tile and forwards debounced taps on its image to onAddPageClicked. The
 * listener exists only once bindAddPageClick() is called, because the inherited bind() does
 * nothing.
 */
package com.garviria.renrenex.multipage

import app.click.setDebouncedOnClickListener
import databinding.AddPageBinding

class AddPageViewHolder(
    private val binding: AddPageBinding,
    private val onAddPageClicked: () -> Unit,
) : PageViewHolder(binding.root) {
    fun bindAddPageClick() {
        binding.imageAddPage.setDebouncedOnClickListener(debounceInterval = 1_000) {
            onAddPageClicked()
        }
    }
}
