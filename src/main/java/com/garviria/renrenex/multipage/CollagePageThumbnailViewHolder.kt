/*
 * Shows one page thumbnail: it loads the page image with Glide into a checkable view, shows a dark
 * shimmer until the load ends, writes the page number and sizes the container to the page's aspect
 * ratio. The root view's tag records the path last requested, so binding the same path again skips
 * a new load. The no-argument bind clears the request, the image and that tag, and the adapter
 * calls it when the view is recycled. A click on the container passes the bound model to the
 * callback.
 */
package com.garviria.renrenex.multipage

import android.graphics.drawable.Drawable
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.click.setDebouncedOnClickListener
import app.drasalor.CollagePageThumbnailUiModel
import app.multipage.ui.CollagePageThumbnailBinding
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.garviria.common.CBSizeF
import com.garviria.renrenex.image.elrodor.UriScheme
import com.garviria.util.android.ext.dpToPx
import imagedecode.diskCacheNone
import java.io.File

class CollagePageThumbnailViewHolder(
    private val binding: CollagePageThumbnailBinding,
    private val requestManager: RequestManager,
    private val onItemClicked: (CollagePageThumbnailUiModel) -> Unit,
) : PageViewHolder(binding.root) {

    private val container = binding.collageContainer

    override fun bind() {
        requestManager.clear(binding.collageThumbnail)
        binding.collageThumbnail.setImageDrawable(null)
        binding.root.tag = ""
    }

    /**
     * A page wider than it is tall gets a fixed width of 75dp, and the other side is 0 so
     * ConstraintLayout works it out from dimensionRatio. Otherwise the height is fixed at 75dp; a
     * 1200 by 800 page ends up 75dp wide and 50dp tall.
     */
    private fun applySize(size: CBSizeF) {
        // Throws if the container's parent is not a ConstraintLayout.
        val layoutParams = container.layoutParams as? ConstraintLayout.LayoutParams
            ?: throw IllegalArgumentException(" cannot be casted to ")
        if (size.width > size.height) {
            layoutParams.width = 75.dpToPx()
            layoutParams.height = 0
        } else {
            layoutParams.height = 75.dpToPx()
            layoutParams.width = 0
        }
        layoutParams.dimensionRatio = "${size.width}:${size.height}"
        container.layoutParams = layoutParams
    }

    fun bind(
        collagePageThumbnailUiModel: CollagePageThumbnailUiModel,
        position: Int,
    ) {
        val imagePath = collagePageThumbnailUiModel.imagePath
        binding.shimmer.setShimmer(ShimmerProvider.getDarkShimmer(binding.root.context))

        // The root's tag holds the path already loaded, so the same image is not reloaded
        if (imagePath.isNotEmpty() && binding.root.tag != imagePath) {
            binding.shimmer.showShimmer(true)

            // A path with a recognised URI scheme is loaded as a string, and any other path is
            // loaded as a local file.
            val requestBuilder = if (UriScheme.schemeOf(imagePath) != UriScheme.UNKNOWN) {
                requestManager.load(imagePath)
            } else {
                requestManager.load(File(imagePath))
            }

            requestBuilder
                .apply(PageImageOptions.THUMBNAIL)
                .transition(PageLoadOptions.DEFAULT)
                .addListener(object : RequestListener<Drawable> {
                    // Both callbacks return false so Glide still puts the image or error on the
                    // target; the listener only stops the shimmer.
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        binding.shimmer.hideShimmer()
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        binding.shimmer.hideShimmer()
                        return false
                    }
                })
                .diskCacheNone()
                .into(binding.collageThumbnail)
        }

        // Set after the check, even when the path is empty, so a later bind with this path does
        // not start another load.
        binding.root.tag = imagePath
        binding.collageThumbnail.isChecked = collagePageThumbnailUiModel.selected
        binding.textPageNumber.visibility = if (collagePageThumbnailUiModel.selected) View.GONE else View.VISIBLE
        // Page numbers start at 1, so position 0 shows "1".
        binding.textPageNumber.text = (position + 1).toString()

        // The listener is replaced on each bind so it captures the model currently shown.
        container.setDebouncedOnClickListener { onItemClicked(collagePageThumbnailUiModel) }

        applySize(collagePageThumbnailUiModel.size)
    }

    /**
     * Changes the selection state in place without reloading the image, the same way bind does.
     */
    fun setChecked(isChecked: Boolean) {
        binding.collageThumbnail.isChecked = isChecked
        binding.textPageNumber.visibility = if (isChecked) View.GONE else View.VISIBLE
    }
}
