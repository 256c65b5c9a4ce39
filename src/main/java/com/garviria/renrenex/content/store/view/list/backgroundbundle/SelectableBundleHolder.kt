/*
 * Holds the views of one selectable bundle card in the card-grid-with-banner layout. bindView
 * exposes the caption and the badge icon, which serves as the selection indicator. The five
 * thumbnail views are loaded and emptied through ResourcerManager the same way as in BundleHolder.
 */
package com.garviria.renrenex.content.store.view.list.backgroundbundle

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.epoxy.EpoxyHolder
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.widget.SquareImageView
import ui.binding.CardGridWithBannerBinding

class SelectableBundleHolder(private val resourcerManager: ResourcerManager) : EpoxyHolder() {
    var titleView: TextView? = null
        private set
    var selectionIndicator: ImageView? = null
        private set
    var rootView: View? = null
        private set

    private lateinit var binding: CardGridWithBannerBinding

    override fun bindView(itemView: View) {
        rootView = itemView

        binding = CardGridWithBannerBinding.bind(itemView)

        titleView = binding.captionText
        selectionIndicator = binding.badgeIcon
    }

    /**
     * Loads URLs into thumbnails by position, and views past the last URL keep whatever they
     * showed. For example, two URLs touch only the first two views, and an empty list touches
     * none.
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
        // Cancels each pending load and empties every thumbnail; before bindView there are no
        // views, so it does nothing.
        getThumbnailViews().forEach {
            resourcerManager.cancelLoading(it)
            it.setImageDrawable(null)
        }
    }

    private fun getThumbnailViews(): List<SquareImageView> {
        // A null rootView means bindView has not run, so binding is still uninitialized and must
        // not be read.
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
