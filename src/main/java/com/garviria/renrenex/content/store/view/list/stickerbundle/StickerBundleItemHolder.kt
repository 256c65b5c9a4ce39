/*
 * Holds the views of one sticker bundle grid cell and loads its images through ResourcerManager.
 * bindView must run first: it sets the binding and the view references that the bind methods read.
 * The model calls recycle before binding new data and on unbind, which cancels pending loads and
 * blanks the thumbnail and square images so a reused cell shows nothing from its previous bundle.
 */
package com.garviria.renrenex.content.store.view.list.stickerbundle

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.epoxy.EpoxyHolder
import com.garviria.widget.SquareImageView
import com.garviria.widget.view.cta.CBCTAButton
import ui.binding.SquareGridItemBinding
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.ResourcerManager
import io.reactivex.disposables.CompositeDisposable
import resources.CtaDrawables

class StickerBundleItemHolder(private val resourcerManager: ResourcerManager) : EpoxyHolder() {

    var rootView: View? = null
        private set

    private lateinit var binding: SquareGridItemBinding
    private var disposables = CompositeDisposable()

    private var thumbnailView: ImageView? = null
    var button: CBCTAButton? = null
        private set
    var titleView: TextView? = null
        private set
    var overlayView: View? = null
        private set

    override fun bindView(view: View) {
        rootView = view
        binding = SquareGridItemBinding.bind(view)
        thumbnailView = binding.thumbnail1
        titleView = binding.captionText
        bindButton()
        overlayView = binding.imageView
    }

    private fun bindButton() {
        button = binding.actionButton
    }

    private fun getSquareImageViews(): List<SquareImageView> {
        // Returns no views until bindView has set rootView, which keeps the lateinit binding from
        // being read before it is assigned.
        rootView ?: return emptyList()
        return listOf(
            binding.thumbnail2,
            binding.thumbnail3,
            binding.thumbnail4,
            binding.thumbnail5,
        )
    }

    fun bindThumbnail(thumbnailUrl: String?) {
        val view = thumbnailView ?: return
        // A null URL shows the placeholder instead of loading.
        if (thumbnailUrl == null) {
            view.setImageResource(CtaDrawables.thumbnailPlaceholder)
        } else {
            loadImage(thumbnailUrl, view)
        }
    }

    fun bindImages(imageUrls: List<String>) {
        // Fills the four square views in order; extra URLs are ignored and views past the list's
        // end are left as they are, e.g. two URLs fill thumbnail2 and thumbnail3 only.
        getSquareImageViews().forEachIndexed { index, view ->
            if (index < imageUrls.size) {
                loadImage(imageUrls[index], view)
            }
        }
    }

    private fun loadImage(url: String, imageView: ImageView) {
        resourcerManager
            .load(url, DisplaySize.SMALL)
            .loadInto(imageView)
    }

    fun recycle() {
        disposables.clear()

        thumbnailView?.let {
            resourcerManager.cancelLoading(it)
            it.setImageDrawable(null)
        }

        getSquareImageViews().forEach {
            resourcerManager.cancelLoading(it)
            it.setImageDrawable(null)
        }
    }
}
