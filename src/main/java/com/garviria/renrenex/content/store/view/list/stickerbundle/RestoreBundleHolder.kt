/*
 * Holder for the restore row that binds the layout and exposes its restore card as button, which
 * the model uses for clicks.
 */
package com.garviria.renrenex.content.store.view.list.stickerbundle

import android.view.View
import androidx.cardview.widget.CardView
import com.airbnb.epoxy.EpoxyHolder
import databinding.PhotoAdderHintBinding

class RestoreBundleHolder : EpoxyHolder() {
    private lateinit var binding: PhotoAdderHintBinding
    lateinit var button: CardView

    override fun bindView(view: View) {
        binding = PhotoAdderHintBinding.bind(view)
        button = binding.restoreButton
    }
}
