/*
 * Shows one full-size collage page. In init the item width is set to a fraction of the screen
 * width, and that width is compared with the parent's height to decide how the page fits. Each
 * bind sizes the page container to the page's aspect ratio and then loads the image with Glide
 * behind a light shimmer. Unlike the thumbnail holder, it keeps no tag and starts a new load on
 * every non-empty bind. Click listeners are set once in init: the page container reports the
 * stored position and the rest of the root reports a blank click.
 */
package com.garviria.renrenex.multipage

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.click.setDebouncedOnClickListener
import app.drasalor.CollagePageUiModel
import databinding.CollagePageBinding
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.garviria.common.CBSizeF
import com.garviria.renrenex.image.elrodor.UriScheme
import com.garviria.util.ScreenUtils
import imagedecode.diskCacheNone
import java.io.File

class CollagePageViewHolder(
    private val binding: CollagePageBinding,
    private val parent: View,
    private val requestManager: RequestManager,
    itemScreenWidthPercentage: Float,
    private val onItemClicked: (Int) -> Unit,
    private val onBlankClicked: () -> Unit
) : RecyclerView.ViewHolder(binding.root) {

    private val thumbnail = binding.collageThumbnail
    /**
     * Item width divided by parent height, computed once in init; an 864px item in a 1200px parent
     * gives 0.72.
     */
    private var widthRatio = 1f
    /**
     * Updated by bind and read by the container click listener set in init, so the click reports
     * the current index.
     */
    private var position = 0

    init {
        (binding.itemContent.layoutParams as? ConstraintLayout.LayoutParams)?.also { layoutParams ->
            layoutParams.width = (ScreenUtils.getScreenSize(itemView.context).width * itemScreenWidthPercentage).toInt()
            widthRatio = layoutParams.width.toFloat() / parent.height
            binding.itemContent.layoutParams = layoutParams
        } ?: throw IllegalArgumentException(" cannot be casted to ")

        binding.collageContainer.setDebouncedOnClickListener { onItemClicked(position) }
        binding.root.setDebouncedOnClickListener { onBlankClicked() }
    }

    private fun applySize(size: CBSizeF) {
        val layoutParams = binding.collageContainer.layoutParams as? ConstraintLayout.LayoutParams
                ?: throw IllegalArgumentException(" cannot be casted to ")
        // Pages wider than the item area fill its width, the others fill its height
        if (size.ratio >= widthRatio) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = 0
        } else {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.width = 0
        }
        layoutParams.dimensionRatio = "${size.width}:${size.height}"
        binding.collageContainer.layoutParams = layoutParams
    }

    fun bind(collagePage: CollagePageUiModel, position: Int) {
        this.position = position
        val imagePath = collagePage.imagePath

        applySize(collagePage.size)

        binding.shimmer.setShimmer(ShimmerProvider.getLightShimmer(binding.root.context))
        binding.shimmer.showShimmer(true)

        // With no path, the old request and image are cleared and the method returns with the
        // shimmer still showing.
        if (imagePath.isEmpty()) {
            requestManager.clear(thumbnail)
            thumbnail.setImageDrawable(null)
            return
        }

        // A path with a recognised URI scheme is loaded as a string, and any other path is loaded
        // as a local file.
        val requestBuilder = if (UriScheme.schemeOf(imagePath) != UriScheme.UNKNOWN) {
            requestManager.load(imagePath)
        } else {
            requestManager.load(File(imagePath))
        }

        requestBuilder
            .apply(PageImageOptions.PAGE)
            .transition(PageLoadOptions.DEFAULT)
            .addListener(object : RequestListener<Drawable> {
                // Returning false lets Glide still set the image or error on the target after the
                // shimmer is hidden.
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
            .into(thumbnail)
    }
}
