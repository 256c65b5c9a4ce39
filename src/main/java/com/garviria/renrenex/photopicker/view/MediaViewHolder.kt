/*
 * Shows one selectable media item in the picker grid and loads its thumbnail in a coroutine. bind
 * sets selection, click forwarding to the two subjects and media details, then starts
 * loadThumbnail, which keeps one Job per holder. unbind cancels that job and clears listeners,
 * image and badge before the view is reused. The thumbnail path reads the image size first,
 * decodes very long or very tall images directly, and otherwise uses Glide, which is also the
 * fallback when anything fails.
 */
package com.garviria.renrenex.photopicker.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import photopicker.bindClickListeners
import photopicker.bindMedia
import photopicker.clearImage
import photopicker.clearListeners
import photopicker.hideBadge
import photopicker.isSelected
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.garviria.util.android.ext.decodeSize
import com.garviria.util.android.ext.downscaleToLimit
import com.garviria.util.debug.logError
import app.ui.binding.CheckableItemBinding
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.bumptech.glide.request.target.ViewTarget
import thumbnail.ThumbnailDefaults
import transition.ThumbnailTransitions

class MediaViewHolder(
    private val context: Context,
    private val binding: CheckableItemBinding,
    private val coroutineScope: CoroutineScope,
    private val itemClickSubject: PublishSubject<MediaPickerItemClickEvent>,
    private val itemLongClickSubject: PublishSubject<MediaPickerItemLongClickEvent>
) : MediaPickerAdapter.ItemViewHolder(binding.root) {
    companion object {
        fun create(
            parent: ViewGroup,
            coroutineScope: CoroutineScope,
            itemClickSubject: PublishSubject<MediaPickerItemClickEvent>,
            itemLongClickSubject: PublishSubject<MediaPickerItemLongClickEvent>
        ): MediaViewHolder {
            val binding = CheckableItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return MediaViewHolder(
                parent.context,
                binding,
                coroutineScope,
                itemClickSubject,
                itemLongClickSubject
            )
        }

        private val TAG = MediaViewHolder::class.simpleName
    }

    override fun bind(item: MediaPickerItem?) {
        // Any non-Media item, null included, is logged and leaves the view untouched.
        if (item !is MediaPickerItem.Media) {
            logError("MediaPickerItem should be Media (viewTypeId = ${item?.viewType})", tag = TAG)
            return
        }

        binding.isSelected = item.isSelected
        binding.bindClickListeners(item, itemClickSubject, itemLongClickSubject)
        binding.bindMedia(item.media)

        loadThumbnail(item)
    }

    override fun unbind() {
        // Cancelling first makes a pending load stop at its next suspension point instead of
        // reaching this view.
        job?.cancel()
        binding.clearListeners()
        binding.clearImage()
        binding.hideBadge()
    }

    /**
     * Decodes only the dimensions on the IO dispatcher and returns width over height; a 4000x500
     * image gives 8.0. A null stream fails the !! and throws, which loadThumbnail catches.
     */
    private suspend fun readImageAspectRatio(url: String): Float {
        return withContext(Dispatchers.IO) {
            val uri = Uri.parse(url)
            val fileSize = context.contentResolver.openInputStream(uri)!!.use {
                it.decodeSize()
            }

            fileSize.width.toFloat() / fileSize.height
        }
    }

    /**
     * The full decode and downscaleToLimit run on the launching coroutine's dispatcher; only
     * setting the bitmap switches to Main.
     */
    private suspend fun decodeImageWithBitmapFactory(context: Context, url: String) {
        val uri = Uri.parse(url)
        val downscaledBitmap: Bitmap = context.contentResolver.openInputStream(uri)!!.use {
            BitmapFactory.decodeStream(it)
        }.downscaleToLimit()

        withContext(Dispatchers.Main) {
            binding.checkableImage.setImageBitmap(downscaledBitmap)
        }
    }

    private suspend fun fetchImageWithGlide(
        context: Context,
        url: String
    ): ViewTarget<ImageView, Drawable> {
        // Glide requests must start on the main thread, so the call switches there; loadThumbnail
        // ignores the returned target.
        return withContext(Dispatchers.Main) {
            Glide.with(context)
                .load(url)
                .apply(RequestOptions.diskCacheStrategyOf(ThumbnailDefaults.requestOption).centerCrop())
                .transition(ThumbnailTransitions.create())
                .into(binding.checkableImage)
        }
    }

    /**
     * Latest thumbnail load, replaced on every bind so only the newest item can reach the view.
     */
    private var job: Job? = null

    private fun loadThumbnail(item: MediaPickerItem.Media) {
        job?.cancel()
        val url = item.media.url
        job = coroutineScope.launch {
            try {
                val aspectRatio = readImageAspectRatio(url)
                // Ratios of 5:1 or more either way, such as 4000x500 (8.0) or 300x2000 (0.15),
                // skip Glide's center crop and are shown whole after downscaling.
                if (aspectRatio >= 5 || aspectRatio <= 1 / 5f) {
                    decodeImageWithBitmapFactory(context, url)
                } else {
                    fetchImageWithGlide(context, url)
                }
            } catch (e: Exception) {
                // A failed size read or decode, including a missing stream, falls back to Glide.
                fetchImageWithGlide(context, url)
            }
        }
    }
}
