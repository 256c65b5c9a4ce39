/*
 * Holds the views of one bundle card. bindView binds the card-grid layout once and exposes the
 * caption and the action button. loadImages fills the five thumbnail image views through
 * ResourcerManager, and clearImages empties them.
 */
package com.garviria.renrenex.content.store.view.list.backgroundbundle

import android.view.View
import android.widget.TextView
import com.airbnb.epoxy.EpoxyHolder
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.widget.SquareImageView
import com.garviria.widget.view.cta.CBCTAButton
import ui.binding.CardGridBinding

class BundleHolder(private val resourcerManager: ResourcerManager) : EpoxyHolder() {
    var titleView: TextView? = null
        private set
    var ctaButton: CBCTAButton? = null
        private set
    var rootView: View? = null
        private set

    private lateinit var binding: CardGridBinding

    override fun bindView(itemView: View) {
        rootView = itemView

        binding = CardGridBinding.bind(itemView)

        titleView = binding.captionText
        ctaButton = binding.actionButton
    }

    /**
     * Fills thumbnails by position and leaves any view beyond the URL count untouched, so callers
     * clear first to avoid stale images. For example, three URLs load into the first three views
     * only, and an empty list loads nothing.
     */
    fun loadImages(urls: List<String>) {
        getThumbnailViews().forEachIndexed { index, view ->
            if (index <= urls.size - 1) {
                view.setImageDrawable(null)
                resourcerManager.load(urls[index], DisplaySize.SMALL)
                        .loadInto(view)
            }
        }
    }

    fun clearImages() {
        getThumbnailViews().forEach {
            // Before bindView this loops over nothing, because getThumbnailViews returns an empty
            // list.
            resourcerManager.cancelLoading(it)
            it.setImageDrawable(null)
        }
    }

    private fun getThumbnailViews(): List<SquareImageView> {
        // rootView is set only in bindView, together with binding, so checking it keeps the
        // lateinit binding from being read before it is assigned.
        rootView?.let {
            return listOf(
                binding.firstImage,
                binding.secondImage,
                binding.thirdImage,
                binding.fourthImage,
                binding.fifthImage
            )
        }
        return emptyList()
    }
}
