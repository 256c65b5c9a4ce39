/*
 * Binds one web photo to a checkable grid cell and, on tap, toggles the photo's selection in the
 * shared view model. bind cancels any earlier load and then picks a path. For a media URI it
 * decodes the thumbnail through Glide in an Rx chain, doubles its size and shows it as the
 * placeholder while the original loads. Other URLs are loaded directly with fixed request options.
 * The check mark is read from the view model's list at bind time and later set from
 * toggleSelection's result.
 */
package com.garviria.renrenex.ui.search.media

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.garviria.renrenex.api.model.WebPhoto
import com.garviria.renrenex.google_beta.R
import com.garviria.util.debug.recordError
import com.garviria.util.file.FileUtils
import com.garviria.util.rxutil.subscribeIoObserveMainSingle
import com.garviria.widget.view.CheckableImageView
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import app.tabs.BaseViewHolder
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

class WebImageViewHolder(
    itemView: View,
    private val viewModel: WebImageSelectionViewModel
) : BaseViewHolder<WebPhoto>(itemView) {

    /**
     * The row's root view must be a CheckableImageView, or this cast throws when the holder is
     * built.
     */
    private val imageView = itemView as CheckableImageView
    /**
     * Null until the first bind, so taps before that are ignored.
     */
    private var photo: WebPhoto? = null
    private val disposables = CompositeDisposable()

    init {
        itemView.setOnClickListener(this::handleClick)
    }

    private fun handleClick(view: View) {
        val webPhoto = photo ?: return
        // Photos without a known size can't be selected.
        if (webPhoto.width <= 0 || webPhoto.height <= 0) {
            return
        }
        // The result is false both when the photo is deselected and when the full selection
        // refuses it, so the cell shows unchecked in either case.
        val isSelected = viewModel.toggleSelection(webPhoto)
        imageView.isChecked = isSelected
    }

    override fun bind(item: WebPhoto) {

        // Clearing first stops a pending thumbnail subscription or Glide request for the previous
        // item from drawing into this recycled cell.
        resetImage()

        photo = item
        // The view model's list is never null, so the assertion holds. The check relies on
        // WebPhoto's equals.
        imageView.isChecked = viewModel.getSelectedPhotos().value!!.contains(item)
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE)
        val options = RequestOptions.skipMemoryCacheOf(false)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.color.mono_br90)
            .centerInside()

        // Media URIs take the two-step thumbnail path, and the options built above are used only
        // for other URLs.
        if (with(FileUtils) { item.originalImageUrl.isMediaUri() }) {
            val context = itemView.context
            loadThumbnail(context, item, imageView)
        } else {
            loadImage(item.originalImageUrl, imageView, options)
        }
    }

    private fun loadThumbnail(context: Context, photo: WebPhoto, imageView: AppCompatImageView) {
        // decodeBitmap blocks on future.get() until Glide delivers the bitmap. The subscription is
        // kept in disposables so the next bind can cancel it, and errors are only recorded.
        Single.fromCallable { decodeBitmap(context, photo) }
            .map(DoubleSizeFunction::invoke)
            .subscribeIoObserveMainSingle()
            .subscribe(ThumbnailBinder(context, photo, imageView)::invoke, ErrorLogger::invoke)
            .addTo(disposables)
    }

    private fun decodeBitmap(context: Context, photo: WebPhoto): Bitmap {
        val requestManager = Glide.with(context)
        val future = requestManager
            .asBitmap()
            .load(photo.thumbnailImageUrl)
            .submit()
        try {
            val bitmap = future.get()
            // The bitmap is copied before the finally block clears the request, because clearing
            // can hand Glide's bitmap back to its pool. A null config falls back to ARGB_8888.
            return bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, false)
        } finally {
            requestManager.clear(future)
        }
    }

    /**
     * Makes the thumbnail twice as large.
     */
    private object DoubleSizeFunction : (Bitmap) -> Bitmap {
        /**
         * For example, a 100×80 thumbnail becomes 200×160, scaled without filtering.
         */
        override fun invoke(thumbnail: Bitmap): Bitmap {
            return Bitmap.createScaledBitmap(
                thumbnail,
                thumbnail.width * 2,
                thumbnail.height * 2,
                false
            )
        }
    }

    private class ThumbnailBinder(
        private val context: Context,
        private val photo: WebPhoto,
        private val imageView: AppCompatImageView
    ) : (Bitmap) -> Unit {
        /**
         * Loads the original image with the enlarged thumbnail as placeholder and a cross-fade,
         * caching both source and result on disk.
         */
        override fun invoke(bitmap: Bitmap) {
            Glide.with(context)
                .load(photo.originalImageUrl)
                .fitCenter()
                .transition(DrawableTransitionOptions.withCrossFade())
                .placeholder(BitmapDrawable(context.resources, bitmap))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(ThumbnailLoadListener(imageView))
                .into(imageView)
        }

        private class ThumbnailLoadListener(
            private val imageView: AppCompatImageView
        ) : RequestListener<Drawable> {

            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: Target<Drawable>?,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                // Clear the placeholder.
                imageView.setImageResource(0)
                // If the thumbnail is loaded, make scale type to fit center.
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER)
                // Returning false lets Glide go on to put the loaded drawable into the view after
                // the scale type is changed.
                return false
            }

            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>,
                isFirstResource: Boolean
            ): Boolean {
                // Do nothing
                return false
            }
        }

    }

    /**
     * Errors from the thumbnail chain are only recorded, and the cell keeps whatever it showed
     * before.
     */
    private object ErrorLogger : (Throwable) -> Unit {
        override fun invoke(error: Throwable) {
            error.recordError()
        }
    }

    private fun loadImage(imageUrl: String, imageView: AppCompatImageView, options: RequestOptions) {
        Glide.with(itemView.context)
            .load(imageUrl)
            .apply(options)
            .listener(ImageLoadListener(imageView))
            .into(imageView)
    }

    private class ImageLoadListener(private val imageView: AppCompatImageView) : RequestListener<Drawable> {

        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            return false
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            // Returning false leaves the failed request to Glide's default handling after the
            // scale type is reset.
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE)
            return false
        }
    }

    private fun resetImage() {
        disposables.clear()
        // Resource 0 removes the current drawable, so a recycled cell shows nothing until the new
        // load starts.
        imageView.setImageResource(0)
        Glide.with(itemView.context).clear(imageView)
    }

}
