/*
 * Shows a paged list of photos as round, square tiles in a RecyclerView grid, loads each image
 * with Glide and reports binds and clicks to an optional listener. Callers fill the shared photos
 * list through addPhotos, which appends a page, or replacePhotos, which swaps the whole set.
 * getItemCount and onBindViewHolder both read that same list. onCreateViewHolder inflates each
 * tile as a CheckableImageView held to a 1:1 ratio. onBindViewHolder then calls the listener hook,
 * starts the image request and sets the click handler on that tile.
 */
package com.garviria.renrenex.ui.photopicker.facebook.photos

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.model.ImageInfo
import com.garviria.widget.view.CheckableImageView

class PhotoGridAdapter constructor(
    private val context: Context,
    private val listener: PhotoSelectionListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Backing list in load order; the adapter positions RecyclerView passes in index straight into
     * it.
     */
    private val photos = arrayListOf<ImageInfo>()

    /**
     * Add more photos if found (paging).
     *
     * @param photos - more photos.
     */
    fun addPhotos(photos: List<ImageInfo>?) {
        // A null or empty page leaves the list as it is, so nothing is appended.
        if (photos.isNullOrEmpty()) {
            return
        }
        this.photos.addAll(photos)
    }

    /**
     * Remove all previous photos and replace with new ones.
     * Does nothing if the new list is null or empty.
     */
    fun replacePhotos(photos: List<ImageInfo>?) {
        if (photos.isNullOrEmpty()) {
            return
        }
        // Clearing happens only after the guard, so an empty result keeps the earlier photos
        // instead of emptying the list.
        this.photos.clear()
        this.photos.addAll(photos)
    }

    override fun getItemCount(): Int {
        return photos.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast relies on onCreateViewHolder inflating grid_item_photo with a
        // CheckableImageView root, which it also casts there.
        val imageView = holder.itemView as CheckableImageView
        val item = photos[position]
        // Reset on every bind because a recycled tile may still have center-crop from its previous
        // image; the placeholder shows at this scale.
        imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        // Called before the image request starts, with the same view and item that the click
        // handler later passes on.
        listener?.onPhotoBound(imageView, item)
        imageView.let { view ->
            val options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
            options.placeholder(R.color.mono_br90)
            Glide.with(context)
                .load(item.url)
                .circleCrop()
                .apply(options)
                .listener(object : RequestListener<Drawable?> {
                    // Returning false leaves failure handling to Glide's default behaviour for the
                    // target.
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable?>,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Don't need to do anything here
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable?>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Switch to center-crop once the image is loaded
                        view.scaleType = ImageView.ScaleType.CENTER_CROP
                        // Returning false lets Glide still set the drawable into the view after
                        // the scale type has been switched.
                        return false
                    }
                })
                .into(view)
            // holder.adapterPosition is read at click time rather than at bind time, so it follows
            // later moves; it is RecyclerView.NO_POSITION (-1) if the item is gone.
            view.setOnClickListener { v ->
                listener?.onPhotoClicked(
                    view,
                    item,
                    holder.adapterPosition
                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(context).inflate(
            R.layout.grid_item_photo, parent,
            false
        )
        // A tile is a square of its grid column (the layout's height only wraps the picture).
        (v as CheckableImageView).setAspectRatio(1f)
        // PhotoViewHolder adds no fields; the tile is reached through itemView.
        return PhotoViewHolder(v)
    }

    class PhotoViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Callbacks for the grid's owner; both receive the tile view and its ImageInfo.
     */
    interface PhotoSelectionListener {
        /**
         * Notifies when a photo is clicked.
         */
        fun onPhotoClicked(
            checkableView: CheckableImageView,
            imageInfo: ImageInfo,
            position: Int
        )

        /**
         * Notifies when a photo view is bound.
         */
        fun onPhotoBound(checkableImageView: CheckableImageView, imageInfo: ImageInfo)
    }

}
