/*
 * Shows a mixed feed of collage tiles and full-width banners in a RecyclerView. Each BannerItem
 * subtype is mapped to a view-type constant, which picks the binding to inflate and the view
 * holder to bind it with; every branch of onBindViewHolder except the collage one also stretches
 * the row across all grid columns. Collage holders attach a progress observer to the item's
 * LiveData and must detach it on rebind and on recycle, so that a reused holder is never driven by
 * an earlier item. User actions are passed out through the optional constructor callbacks, and
 * FeedItemDiffCallback matches rows by key so list updates animate in place.
 */
package com.garviria.renrenex.telveren.view

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.click.setDebouncedOnClickListener
import collage3.MyCollageItem
import com.bumptech.glide.Priority
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.renrenex.image.elrodor.UriScheme
import com.garviria.renrenex.telveren.MenuColors
import com.garviria.renrenex.telveren.MenuIcons
import com.garviria.renrenex.telveren.R
import app.telveren.binding.CollageItemBinding
import app.telveren.binding.FourTextBinding
import app.telveren.binding.IconTextBinding
import app.telveren.binding.MultiRowBinding
import app.telveren.binding.ProgressItemBinding
import text.setUnderlined
import java.io.File

class TelveRenFeedAdapter(
    private val lifecycleOwner: LifecycleOwner,
    private val requestManager: RequestManager,
    private val resourcerManager: ResourcerManager,
    private val onCollageClicked: ((MyCollageItem) -> Unit)? = null,
    private val onCollageLongClicked: ((MyCollageItem) -> Boolean)? = null,
    private val onActionButtonClicked: ((MyCollageItem) -> Unit)? = null,
    private val onCancelButtonClicked: ((MyCollageItem) -> Unit)? = null,
    private val onBackupNowButtonClicked: (() -> Unit)? = null,
    private val onCloudBannerCloseButtonClicked: (() -> Unit)? = null,
    private val onProfileBannerClicked: (() -> Unit)? = null,
    private val onUploadBannerCancelClicked: (() -> Unit)? = null,
    private val onUploadFailedBannerCloseClicked: (() -> Unit)? = null,
    private val onUploadFailedBannerRetryClicked: (() -> Unit)? = null
) : ListAdapter<BannerItem, RecyclerView.ViewHolder>(FeedItemDiffCallback()) {

    /**
     * Chooses the layout from the item's runtime subtype. Any subtype not listed here, including
     * CloudBannerItem, falls through to the cloud banner type, and onCreateViewHolder has the same
     * fallback.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is BannerItem.CollageItem -> VIEW_TYPE_COLLAGE
            is BannerItem.ProfileBannerItem -> VIEW_TYPE_PROFILE_BANNER
            is BannerItem.UploadBannerItem -> VIEW_TYPE_UPLOAD_BANNER
            is BannerItem.UploadFailedBannerItem -> VIEW_TYPE_UPLOAD_FAILED_BANNER
            is BannerItem.PreparingUploadBannerItem -> VIEW_TYPE_PREPARING_BANNER
            else -> VIEW_TYPE_CLOUD_BANNER
        }
    }

    /**
     * Dispatches on the holder's class rather than on the item, then casts the item at the same
     * position. This works only while getItemViewType and onCreateViewHolder keep each item
     * subtype paired with its holder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is CollageViewHolder -> {
                val collageItem = getItem(position) as BannerItem.CollageItem
                holder.bind(collageItem.item)
            }
            is CloudBannerViewHolder -> {
                // The cast requires the RecyclerView to use StaggeredGridLayoutManager, and any
                // other layout manager throws here. Setting isFullSpan on each bind makes the
                // banner span every column, while collage tiles keep the single column they are
                // given.
                val lp = holder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams
                lp.isFullSpan = true
                holder.bind(getItem(position) as BannerItem.CloudBannerItem)
            }
            is ProfileBannerViewHolder -> {
                val lp = holder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams
                lp.isFullSpan = true
                holder.bind(getItem(position) as BannerItem.ProfileBannerItem)
            }
            is UploadBannerViewHolder -> {
                val lp = holder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams
                lp.isFullSpan = true
                holder.bind(getItem(position) as BannerItem.UploadBannerItem)
            }
            is UploadFailedBannerViewHolder -> {
                val lp = holder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams
                lp.isFullSpan = true
                holder.bind(getItem(position) as BannerItem.UploadFailedBannerItem)
            }
            is PreparingBannerViewHolder -> {
                val lp = holder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams
                lp.isFullSpan = true
                holder.bind(getItem(position) as BannerItem.PreparingUploadBannerItem)
            }
        }
    }

    /**
     * Inflates without attaching to the parent (false), leaving RecyclerView to add the view.
     * Upload and preparing banners share ProgressItemBinding but get different holders, so each
     * one hides or fills its own parts.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_COLLAGE -> {
                val binding =
                    CollageItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                CollageViewHolder(binding)
            }
            VIEW_TYPE_CLOUD_BANNER -> {
                val binding =
                    FourTextBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                CloudBannerViewHolder(binding)
            }
            VIEW_TYPE_PROFILE_BANNER -> {
                val binding =
                    MultiRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                ProfileBannerViewHolder(binding)
            }
            VIEW_TYPE_UPLOAD_BANNER -> {
                val binding =
                    ProgressItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                UploadBannerViewHolder(binding)
            }
            VIEW_TYPE_UPLOAD_FAILED_BANNER -> {
                val binding =
                    IconTextBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                UploadFailedBannerViewHolder(binding)
            }
            VIEW_TYPE_PREPARING_BANNER -> {
                val binding =
                    ProgressItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                PreparingBannerViewHolder(binding)
            }
            else -> {
                // An unknown view type falls back to the cloud banner layout, matching the else
                // branch of getItemViewType.
                val binding =
                    FourTextBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                CloudBannerViewHolder(binding)
            }
        }
    }

    /**
     * Only collage holders keep per-item state: a LiveData observer and an image load. These are
     * released here before the holder goes back to the pool.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        when (holder) {
            is CollageViewHolder -> holder.recycle()
        }
        super.onViewRecycled(holder)
    }

    /**
     * Binds a single collage tile. The tile's thumbnail, selection overlay, status icon and label,
     * action button, progress bar and page count all come from one MyCollageItem.
     */
    inner class CollageViewHolder(
        private val binding: CollageItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Remembers which LiveData progressObserver is attached to, so bind and recycle can detach
         * it. Without this, progress from an item that scrolled away would keep moving this
         * holder's bar.
         */
        private var progressLiveData: LiveData<Float>? = null
        private var placeholderDrawable: Drawable? = null

        private fun bindCollage(collage: MyCollageItem) {

            with(binding.checkableImage) {

                setCheckable(collage.isInEditMode)
                isChecked = collage.isChecked
                // The dim overlay shows when the tile is checked, or when its status asks for
                // dimming even if the tile is unchecked.
                setOverlayVisible(collage.isChecked || collage.collageStatus.requiresDim)

                val ratio = collage.aspectRatio
                aspectRatio = ratio
                setOnClickListener { onCollageClicked?.invoke(collage) }

                val imageSource = collage.thumbnailPath

                // remote thumbnails go through the resourcer, anything else is a local file
                if (UriScheme.schemeOf(imageSource) == UriScheme.HTTPS) {
                    // HTTPS thumbnails are requested at DisplaySize.LARGE and loaded into the
                    // image view through the resourcer. recycle cancels this load by its target
                    // view.
                    resourcerManager
                        .load(imageSource, DisplaySize.LARGE)
                        .loadInto(imageView)
                } else {
                    // Memory and disk caching are both turned off, so each bind decodes the file
                    // as it is now on disk rather than a cached bitmap for the same path.
                    // IMMEDIATE priority and dontAnimate make the tile show without a fade.
                    requestManager
                        .load(File(imageSource))
                        .priority(Priority.IMMEDIATE)
                        .placeholder(MenuIcons.COLLAGE_THUMBNAIL_PLACEHOLDER)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .dontAnimate()
                        .into(imageView)
                }

                setDebouncedOnClickListener {
                    onCollageClicked?.invoke(collage)
                }
                setOnLongClickListener {
                    // With no long-click callback this returns false, so the event is not
                    // consumed.
                    onCollageLongClicked?.invoke(collage) ?: false
                }
            }
        }

        private fun bindPageCount(collage: MyCollageItem) {
            // The count is hidden for single-page collages. For example, pageCount 1 or 0 hides
            // it, while 3 shows "3". The text is set in both cases.
            binding.subtitleText.isGone = collage.pageCount <= 1
            binding.subtitleText.text = collage.pageCount.toString()
        }

        /**
         * The bar uses isInvisible, not gone, so it keeps its space in the layout. It is shown
         * only in the Updating state, while the observer is attached whenever a progress LiveData
         * exists.
         */
        private fun bindProgress(collage: MyCollageItem) {
            // started loading progress
            setProgressVisible(collage.collageStatus == MyCollageItem.CollageStatus.Updating)

            // Because the observer is tied to lifecycleOwner, LiveData also removes it when that
            // owner is destroyed.
            collage.progress
                ?.observe(lifecycleOwner, progressObserver)
        }

        private fun bindStatus(collage: MyCollageItem) {
            // A statusText of 0 means there is no string resource. The title is then hidden and
            // setText is skipped, since resource id 0 would not resolve.
            val status = collage.collageStatus
            // setup thumbnail status image
            binding.thumbnailImage.setImageResource(status.thumbnailStatus)
            // setup status title
            binding.titleText.isVisible = status.statusText != 0
            if (status.statusText != 0) {
                binding.titleText.setText(status.statusText)
            }

            with(binding.overlayLayout) {
                // do not cover image with given icon and label
                if (status == MyCollageItem.CollageStatus.DeviceOnly) {
                    // Resource id 0 clears the overlay icon, and an empty label clears the text.
                    // For DeviceOnly both are reset, so nothing drawn by an earlier bind stays on
                    // top of the image.
                    thirdIcon.setImageResource(0)
                    label.text = ""
                } else {
                    // setup overlay status icon
                    // setup overlay status label
                    thirdIcon.setImageResource(status.overlayStatus)
                    // The label is set only when a status label resource exists, that is, when
                    // statusLabel is non-zero.
                    if (status.statusLabel != 0) {
                        label.setText(status.statusLabel)
                    }
                }
            }
            // Actions are bound last because which action applies depends on the status just
            // bound.
            bindActions(collage)
        }

        /**
         * The button is picked from the status's actionType, but only while isActionVisible is
         * true. For example, a status whose actionType is Cancel, with isActionVisible false, ends
         * up as None: both icons are hidden and the overlay's click listener is removed.
         */
        private fun bindActions(collage: MyCollageItem) {
            // setup icon click
            val action = if (collage.isActionVisible)
                collage.collageStatus.actionType
            else
                MyCollageItem.ActionType.None

            with(binding.overlayLayout) {
                when (action) {
                    MyCollageItem.ActionType.Action -> {
                        firstIcon.isVisible = true
                        secondIcon.isVisible = false
                        // The whole overlay root takes the click, not just the visible icon. Each
                        // branch sets or clears that listener, so a reused holder never keeps the
                        // previous item's callback.
                        root.setDebouncedOnClickListener {
                            onActionButtonClicked?.invoke(collage)
                        }
                    }
                    MyCollageItem.ActionType.Cancel -> {
                        firstIcon.isVisible = false
                        secondIcon.isVisible = true
                        root.setDebouncedOnClickListener {
                            onCancelButtonClicked?.invoke(collage)
                        }
                    }
                    MyCollageItem.ActionType.None -> {
                        firstIcon.isVisible = false
                        secondIcon.isVisible = false
                        root.setOnClickListener(null)
                    }
                }
            }
        }

        /**
         * A single observer instance per holder, so removeObserver can find the same object that
         * observe registered.
         */
        private val progressObserver = Observer<Float> {
            updateProgress(it)
        }

        private fun updateProgress(progress: Float) {
            // Progress is treated as a fraction and scaled to an int percentage. For example,
            // 0.375 becomes 37.5 and truncates to 37. The true flag asks the bar to animate to the
            // new value.
            binding.loadingProgress.setProgress((progress * 100).toInt(), true)
        }

        private fun setProgressVisible(visible: Boolean) {
            binding.loadingProgress.isInvisible = !visible
        }

        /**
         * The old observer must be detached before progressLiveData is replaced. Otherwise the
         * reference to the earlier LiveData is lost while that LiveData still drives this holder.
         * bindProgress then attaches the observer to the new item's LiveData.
         */
        fun bind(collage: MyCollageItem) {
            progressLiveData?.removeObserver(progressObserver)
            progressLiveData = collage.progress
            placeholderDrawable = ResourcesCompat.getDrawable(
                binding.root.resources, MenuColors.COLLAGE_THUMBNAIL_SELECTED, null
            )
            bindCollage(collage)
            bindStatus(collage)
            bindProgress(collage)
            bindPageCount(collage)
        }

        /**
         * Detaches progress, cancels any resourcer load still aimed at the image view, and blanks
         * the image, so a reused tile does not briefly show the previous thumbnail.
         */
        fun recycle() {
            progressLiveData?.removeObserver(progressObserver)
            resourcerManager.cancelLoading(binding.checkableImage.imageView)
            binding.checkableImage.imageView.setImageDrawable(null)
        }
    }

    /**
     * Binds the backup banner in one of two looks, VIP or cloud. Both branches set the same set of
     * properties, so a holder reused from the other variant keeps none of its styling.
     */
    inner class CloudBannerViewHolder(
        private val binding: FourTextBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(cloudBannerItem: BannerItem.CloudBannerItem) {
            val context = itemView.context

            if (cloudBannerItem.isVip) {
                // The same drawable instance is placed at the start of all three text lines, with
                // its intrinsic bounds as its size.
                val drawable = AppCompatResources.getDrawable(context, MenuIcons.BANNER_VIP_ICON)

                binding.titleText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
                    null)
                binding.subtitleText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
                    null)
                binding.priceText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
                    null)
                binding.ctaButton.background = AppCompatResources.getDrawable(context,
                    MenuIcons.BANNER_VIP_BUTTON)
                binding.ctaButton.textView.setTextColor(
                    ContextCompat.getColor(context, MenuColors.VIP_BUTTON_TEXT_COLOR))
                binding.badge.setImageResource(MenuIcons.BANNER_VIP_HEXAGON)

            } else {
                val drawable = AppCompatResources.getDrawable(context, MenuIcons.BANNER_CLOUD_ICON)
                binding.titleText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
                    null)
                binding.subtitleText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
                    null)
                binding.priceText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
                    null)
                binding.ctaButton.background = AppCompatResources.getDrawable(context,
                    MenuIcons.BANNER_CLOUD_BUTTON)
                binding.ctaButton.textView.setTextColor(
                    ContextCompat.getColor(context, MenuColors.CLOUD_BUTTON_TEXT_COLOR))
                binding.badge.setImageResource(MenuIcons.BANNER_CLOUD_HEXAGON)
            }

            // The call-to-action button starts the backup callback, and the icon acts as the
            // banner's close control.
            binding.ctaButton.setDebouncedOnClickListener {
                onBackupNowButtonClicked?.invoke()
            }

            binding.icon.setDebouncedOnClickListener {
                onCloudBannerCloseButtonClicked?.invoke()
            }
        }
    }

    inner class ProfileBannerViewHolder(
        private val binding: MultiRowBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Shows the VIP icon only for VIP users, and otherwise removes it from the layout.
         */
        fun bind(profileBannerItem: BannerItem.ProfileBannerItem) {
            if (profileBannerItem.isVip) {
                binding.icon.isVisible = true
            } else {
                binding.icon.isGone = true
            }

            binding.secondText.text = profileBannerItem.backupLimit.toString()
            binding.fifthText.text = profileBannerItem.username
            // The count is worked out at bind time from the adapter's whole current list, not from
            // the banner item. For example, a list with this banner and four CollageItems shows
            // "4".
            binding.firstText.text = currentList.filter { it is BannerItem.CollageItem }.size
                .toString()

            binding.root.setDebouncedOnClickListener {
                onProfileBannerClicked?.invoke()
            }
        }
    }

    inner class UploadBannerViewHolder(
        private val binding: ProgressItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * The local thumbnail is loaded with the same no-cache, no-animation settings as local
         * collage thumbnails.
         */
        fun bind(uploadBannerItem: BannerItem.UploadBannerItem) {
            requestManager
                .load(File(uploadBannerItem.thumbnail))
                .priority(Priority.IMMEDIATE)
                .placeholder(MenuIcons.COLLAGE_THUMBNAIL_PLACEHOLDER)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .dontAnimate()
                .into(binding.icon)

            val context = itemView.context
            // uploadCount is placed into the localized uploading string through its format
            // placeholder.
            binding.subtitleText.text =
                String.format(
                    context.getString(
                        R.string.my_collage_frag_feed_cloud_uploading_text),
                    uploadBannerItem.uploadCount
                )

            // The underlined title serves as the cancel link for the running upload.
            binding.titleText.setUnderlined(true)
            binding.titleText.setOnClickListener {
                onUploadBannerCancelClicked?.invoke()
            }
        }
    }

    inner class PreparingBannerViewHolder(
        private val binding: ProgressItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Reuses the upload banner layout but shows only a status line. The subtitle is removed
         * from the layout, while the title is made invisible so its space is kept.
         */
        fun bind(item: BannerItem.PreparingUploadBannerItem) {
            val context = itemView.context
            binding.statusText.setText(context.getString(
                R.string.my_collage_frag_feed_cloud_preparing_upload_text))
            binding.subtitleText.isGone = true
            binding.titleText.isInvisible = true
        }
    }

    inner class UploadFailedBannerViewHolder(
        private val binding: IconTextBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(uploadFailedBannerItem: BannerItem.UploadFailedBannerItem) {
            // failedCount is placed into the localized upload-failed string.
            binding.secondText.text = String.format(
                itemView.context.getString(R.string.my_collage_frag_feed_upload_failed),
                uploadFailedBannerItem.failedCount
            )

            // The icon dismisses the banner, and the badge retries the failed uploads.
            binding.icon.setOnClickListener {
                onUploadFailedBannerCloseClicked?.invoke()
            }

            binding.badge.setOnClickListener {
                onUploadFailedBannerRetryClicked?.invoke()
            }
        }
    }

    /**
     * DiffUtil calls areItemsTheSame first and calls areContentsTheSame only for pairs that match.
     * A changed key is therefore treated as a removal plus an insertion, while the same key with
     * unequal contents rebinds the row in place.
     */
    class FeedItemDiffCallback : DiffUtil.ItemCallback<BannerItem>() {
        override fun areContentsTheSame(oldItem: BannerItem, newItem: BannerItem): Boolean {
            return oldItem == newItem
        }

        override fun areItemsTheSame(oldItem: BannerItem, newItem: BannerItem): Boolean {
            return oldItem.key == newItem.key
        }
    }

    companion object {
        /**
         * View-type ids used only inside this adapter. They must stay distinct, and
         * getItemViewType and onCreateViewHolder must both map each id to the same item subtype
         * and holder.
         */
        private const val VIEW_TYPE_COLLAGE = 0
        private const val VIEW_TYPE_CLOUD_BANNER = 1
        private const val VIEW_TYPE_PROFILE_BANNER = 2
        private const val VIEW_TYPE_UPLOAD_BANNER = 3
        private const val VIEW_TYPE_UPLOAD_FAILED_BANNER = 4
        private const val VIEW_TYPE_PREPARING_BANNER = 5
    }
}
