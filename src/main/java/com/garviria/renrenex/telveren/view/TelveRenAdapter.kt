/*
 * Shows collage items in a RecyclerView list and diffs submitted lists by id for identity and by
 * equality for content. Each view holder binds a card: it sets the aspect ratio, loads the
 * thumbnail file through Glide with no caching, shows the status badge, texts and dim foreground,
 * and follows the item's progress LiveData with a single observer tied to the given lifecycle
 * owner. Clicks reach onCollageClicked through a debounced listener. When a holder is recycled,
 * unbind detaches the observer and clears the image request, so a reused holder gets neither the
 * old item's progress nor its thumbnail.
 */
package com.garviria.renrenex.telveren.view

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.click.setDebouncedOnClickListener
import app.telveren.binding.CollageItemCardBinding
import collage3.MyCollageItem
import com.bumptech.glide.Priority
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.garviria.renrenex.telveren.MenuColors
import com.garviria.renrenex.telveren.MenuIcons
import java.io.File

internal class TelveRenAdapter(
    private val lifecycleOwner: LifecycleOwner,
    private val requestManager: RequestManager,
    private val onCollageClicked: (MyCollageItem) -> Unit,
) : ListAdapter<MyCollageItem, TelveRenAdapter.CollageViewHolder>(CollageDiffCallback()) {

    override fun getItemId(position: Int): Long {
        // Returns -1 for positions outside the current list instead of letting getItem throw.
        return if (position in 0 until itemCount) getItem(position).id else -1
    }

    override fun onBindViewHolder(holder: CollageViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollageViewHolder {
        val binding = CollageItemCardBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return CollageViewHolder(binding)
    }

    override fun onViewRecycled(holder: CollageViewHolder) {
        // Unbinding runs before the superclass call, so the observer and image request are dropped
        // as the holder goes back to the pool.
        holder.unbind()
        super.onViewRecycled(holder)
    }

    inner class CollageViewHolder(
        private val binding: CollageItemCardBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: MyCollageItem) {
            bindCard(item)

            // The same observer instance is reused across binds, so it must be detached from the
            // previous item's LiveData first. Otherwise the earlier item's updates would keep
            // moving this holder's bar.
            progressData?.removeObserver(progressObserver)
            progressData = item.progress
            // Fetched on each bind and read later by setForegroundVisible through bindCollageInfo,
            // so this step must come before bindCollageInfo.
            foregroundDrawable = ResourcesCompat.getDrawable(
                binding.root.resources,
                MenuColors.collageForeground,
                null
            )

            bindImage(item)

            bindUploadState(item)

            bindCollageInfo(item)

            binding.cardView.setDebouncedOnClickListener {
                onCollageClicked(item)
            }
        }

        private fun bindCard(item: MyCollageItem) {
            (binding.cardView.layoutParams as ConstraintLayout.LayoutParams).apply {
                // ratio of the preview card, written as "<ratio>:1"
                dimensionRatio = "${item.aspectRatio}:1"
                // Reassigning layoutParams makes the view request a new layout with the changed
                // ratio. For example, an aspectRatio of 1.5 gives "1.5:1", a card 1.5 times as
                // wide as it is tall.
                binding.cardView.layoutParams = this
            }
        }

        /**
         * Holds the LiveData the observer is attached to, so that rebinding and unbind can detach
         * it.
         */
        private var progressData: LiveData<Float>? = null

        private val progressObserver = Observer<Float> {
            setProgress(it)
        }

        private var foregroundDrawable: Drawable? = null

        private fun bindImage(item: MyCollageItem) {
            val imageView = binding.thumbnailImage
            // Memory and disk caching are both off, so each bind decodes the file again, and a
            // changed file at the same path is shown.
            requestManager
                .load(File(item.thumbnailPath))
                .priority(Priority.IMMEDIATE)
                .placeholder(MenuIcons.defaultThumbnail)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .dontAnimate()
                .into(imageView)
        }

        private fun bindUploadState(item: MyCollageItem) {
            // The bar is visible only while the status is Updating.
            if (item.collageStatus == MyCollageItem.CollageStatus.Updating) {
                setProgressVisible(true)
            } else {
                setProgressVisible(false)
            }

            // Observing happens whatever the status, so progress values still arrive while the bar
            // is hidden. LiveData hands over its latest value once the owner is active.
            item.progress?.observe(lifecycleOwner, progressObserver)
        }

        private fun bindCollageInfo(item: MyCollageItem) {
            val status = item.collageStatus

            if (status.requiresDim) {
                setForegroundVisible(true)
            } else {
                setForegroundVisible(false)
            }
            binding.badgeImage.setImageResource(status.thumbnailStatus)

            binding.titleText.apply {
                // A statusText of 0 means there is no title. The view is hidden and setText is
                // skipped, because 0 is not a resource id.
                visibility = if (status.statusText != 0) View.VISIBLE else View.GONE
                if (status.statusText != 0) setText(status.statusText)
            }

            binding.menuImage.setImageResource(status.overlayStatus)

            binding.countText.apply {
                // setText is skipped for 0, because 0 is not a valid resource id; the text is cleared instead.
                if (status.statusLabel != 0) setText(status.statusLabel) else text = null
            }

            binding.dateText.apply {
                // The page count shows only when there is more than one page: 3 shows "3", while 1
                // or 0 hides it. The text is set in both cases.
                visibility = if (item.pageCount <= 1) View.GONE else View.VISIBLE
                text = item.pageCount.toString()
            }
        }

        private fun setForegroundVisible(visible: Boolean) {
            if (visible) {
                binding.cardView.foreground = foregroundDrawable
            } else {
                binding.cardView.foreground = null
            }
        }

        private fun setProgress(progress: Float) {
            // Maps a 0 to 1 fraction to a whole percent by truncating, so 0.456 gives 45, and
            // animates the change.
            binding.loadingProgress.setProgress((progress * 100).toInt(), true)
        }

        private fun setProgressVisible(show: Boolean) {
            // INVISIBLE rather than GONE keeps the bar's space in the layout.
            binding.loadingProgress.visibility = if (show) View.VISIBLE else View.INVISIBLE
        }

        fun unbind() {
            // Cancels any pending Glide load for this view, then clears the drawable so a reused
            // card shows nothing stale.
            progressData?.removeObserver(progressObserver)
            requestManager.clear(binding.thumbnailImage)
            binding.thumbnailImage.setImageDrawable(null)
        }
    }

    class CollageDiffCallback : DiffUtil.ItemCallback<MyCollageItem>() {
        override fun areContentsTheSame(oldItem: MyCollageItem, newItem: MyCollageItem): Boolean {
            // What counts as changed content depends entirely on MyCollageItem's equals.
            return oldItem == newItem
        }

        override fun areItemsTheSame(oldItem: MyCollageItem, newItem: MyCollageItem): Boolean {
            // Items match by id, so an item whose id is unchanged but whose fields differ is
            // rebound in place instead of being removed and inserted.
            return oldItem.id == newItem.id
        }
    }
}
