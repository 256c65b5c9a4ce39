/*
 * Sizes and fills one share carousel card that shows a collage thumbnail, a watermark and a
 * preview play button. The constructor sets the card width as a fraction of the screen width and
 * sets the watermark widths once. bind then fits the collage box to the collage's proportions,
 * loads the thumbnail, shows or hides the watermark and starts an exportability check that decides
 * whether the play button shows. Taps are forwarded to the two shared subjects, and unbind cancels
 * the image load and any pending check.
 */
package com.garviria.renrenex.sharemenu

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.click.setDebouncedOnClickListener
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.garviria.common.CBSizeF
import com.garviria.renrenex.editor.util.checkCollageExportable
import com.garviria.renrenex.model.collage.Collage
import com.garviria.util.ScreenUtils
import com.garviria.util.rxutil.observeMainSingle
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject
import app.binding.ShareMenuCarouselPreviewBinding

class ShareItemViewHolder(
    private val binding: ShareMenuCarouselPreviewBinding,
    private val parent: View,
    private val context: Context,
    itemScreenWidthPercentage: Float,
    private val requestManager: RequestManager,
    private val clickWatermarkSubject: PublishSubject<Unit>,
    private val clickPreviewSubject: PublishSubject<Unit>
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * For example, a 1080 px wide screen at 0.8 gives 864 px.
     */
    private val itemWidth = (ScreenUtils.getScreenSize(itemView.context).width * itemScreenWidthPercentage).toInt()
    /**
     * Width over height of the card area, using the parent's height at construction time; a 600 px
     * tall parent gives 864 / 600 = 1.44 in the example above, and a parent not yet laid out has
     * height 0, which makes this ratio infinite.
     */
    private var itemAspectRatio: Float = itemWidth.toFloat() / parent.height
    private val disposables = CompositeDisposable()

    init {
        // Throws if itemContent's parent is not a ConstraintLayout.
        val layoutParam: ConstraintLayout.LayoutParams =
            binding.itemContent.layoutParams as? ConstraintLayout.LayoutParams
                ?: throw IllegalArgumentException(" cannot be casted to ")
        layoutParam.width = itemWidth
        binding.itemContent.layoutParams = layoutParam
        WatermarkLayoutHelper.applyWatermarkWidth(
            resources = context.resources,
            watermarkImage = binding.watermarkImage,
            watermarkClickable = binding.watermarkClickable)
    }

    fun bind(collage: Collage, showWatermark: Boolean) {
        val imageFile = collage.thumb
        updateCollageContainer(collage.size.toCBSizeF())

        // Glide's memory and disk caches are both skipped, so the file is decoded again on each
        // bind instead of being reused from a cache.
        requestManager.load(imageFile)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(binding.collageThumbnail)

        if (showWatermark) {
            binding.watermarkImage.visibility = View.VISIBLE
            binding.watermarkClickable.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the watermark's space, so the card layout does not
            // shift.
            binding.watermarkImage.visibility = View.INVISIBLE
            binding.watermarkClickable.visibility = View.INVISIBLE
        }

        // Drops the previous bind's check so that a recycled card cannot receive another collage's
        // result.
        disposables.clear()
        collage.checkCollageExportable(context)
            .observeMainSingle()
            .subscribe { isPreviewPlayable: Boolean ->
                binding.previewPlayButton.visibility = if (isPreviewPlayable) View.VISIBLE else View.GONE
            }
            .addTo(disposables)

        // The subjects carry Unit, so subscribers learn only that a tap happened, not which card
        // it was on.
        binding.watermarkClickable.setDebouncedOnClickListener { clickWatermarkSubject.onNext(Unit) }
        binding.collageContainer.setDebouncedOnClickListener { clickPreviewSubject.onNext(Unit) }
        binding.previewPlayButton.setDebouncedOnClickListener { clickPreviewSubject.onNext(Unit) }
    }

    private fun updateCollageContainer(size: CBSizeF) {
        val layoutParams: LayoutParams =
            binding.collageContainer.layoutParams as? LayoutParams
                ?: throw IllegalArgumentException(" cannot be casted to ")

        // Fill the limiting dimension and let the ratio constraint size the other one
        if (size.ratio >= itemAspectRatio) {
            layoutParams.width = LayoutParams.MATCH_PARENT
            layoutParams.height = LayoutParams.MATCH_CONSTRAINT
        } else {
            layoutParams.height = LayoutParams.MATCH_PARENT
            layoutParams.width = LayoutParams.MATCH_CONSTRAINT
        }

        // The ratio string tells ConstraintLayout what proportion to use when sizing the
        // MATCH_CONSTRAINT side.
        layoutParams.dimensionRatio = "${size.width}:${size.height}"

        binding.collageContainer.layoutParams = layoutParams
    }

    /**
     * Reflects the last exportability result, or the layout's initial visibility before a result
     * arrives.
     */
    fun getIsPreviewPlayVisible() = binding.previewPlayButton.isVisible

    fun unbind() {
        binding.watermarkClickable.setOnClickListener(null)
        // Cancels any running Glide load into this view and frees its image.
        requestManager.clear(binding.collageThumbnail)
        disposables.clear()
    }
}
