/*
 * Shows the fonts of one FontTag in a RecyclerView list, split by the view model type of each
 * row's font. Remote fonts get view type 1 and a FontImageViewHolder, whose thumbnail Glide loads
 * straight into the view. All other fonts get view type 0 and a TextToolViewHolder, which shows
 * either a thumbnail or the font name drawn in its own typeface. Both kinds publish a FontListItem
 * on selectionRelay when clicked and show a status icon chosen from the bundle status. Thumbnail
 * requests for type-0 rows are tracked per ImageView so that rebinding a recycled row clears its
 * earlier request.
 */
package com.garviria.renrenex.textpicker

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ListAdapter
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.FutureTarget
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import fonts.BundleStatus
import fonts.FontTag
import fonts.FontWithBundleStatus
import fonts.InstalledFontViewModel
import fonts.RemoteFontViewModel
import com.jakewharton.rxrelay2.PublishRelay
import java.util.WeakHashMap

class FontPickerAdapter(
    private val requestManager: RequestManager,
    private val fontTag: FontTag,
) :
    ListAdapter<FontPickerAdapter.FontUiData, ContextViewHolder>(FontItemCallbacks.diffCallback) {

    /**
     * fontTag and isSelected take part in equality, so either one changing causes a rebind, while
     * isSelected only affects the row background.
     */
    data class FontUiData(
        val fontTag: FontTag,
        val fontItem: FontWithBundleStatus,
        val isSelected: Boolean
    )

    /**
     * Emits once per click, pairing the adapter's own fontTag with the clicked row's font; binding
     * alone emits nothing.
     */
    val selectionRelay = PublishRelay.create<FontListItem>()

    /**
     * Weak keys let an entry go away once its ImageView is collected; only type-0 rows store
     * requests here.
     */
    private val thumbnailRequests = WeakHashMap<ImageView, FutureTarget<Drawable>>()

    /**
     * Type 1 is only for RemoteFontViewModel, and every other view model gets 0;
     * onCreateViewHolder maps these values back to holder classes.
     */
    override fun getItemViewType(position: Int): Int {
        val fontItem = getItem(position)
        return if (fontItem.fontItem.fontViewModel is RemoteFontViewModel) 1
        else 0
    }

    private fun hasThumbnail(font: InstalledFontViewModel): Boolean {
        // An empty URL means the font name is rendered as text in its typeface instead of as an
        // image.
        return font.thumbnailURL.isNotEmpty()
    }

    private fun loadThumbnail(imageView: ImageView, thumbnailUrl: String) {
        // The listener sets the drawable itself, so the request is only submitted. Any earlier
        // request for this recycled view is cleared first.
        thumbnailRequests.remove(imageView)?.let { requestManager.clear(it) }
        // submit() returns a FutureTarget that is not bound to the view, so it is kept here to be
        // cleared on the next bind.
        thumbnailRequests[imageView] = requestManager.load(thumbnailUrl)
            .listener(ThumbnailRequestListener(imageView))
            .submit()
    }

    private fun bindTextItem(holder: TextToolViewHolder, position: Int) {
        val fontUiData = getItem(position)
        val (_, fontItemInfo, isSelected) = fontUiData
        // Check if font item is loaded or not
        val fontItem = holder.itemView.let {
            // Type-0 rows may hold any view model other than RemoteFontViewModel; binding returns
            // here unless the font is an InstalledFontViewModel.
            fontItemInfo.fontViewModel as? InstalledFontViewModel ?: return
        }

        holder.itemView.setOnClickListener {
            selectionRelay.accept(FontListItem(fontTag, fontItemInfo))
        }
        holder.itemView.background = getItemBackground(holder.context, isSelected)

        if (hasThumbnail(fontItem)) {
            // isInvisible keeps the hidden view's layout space, so the row keeps its size whether
            // the thumbnail or the text is shown.
            holder.textView.isInvisible = true
            holder.imageView.isVisible = true
            loadThumbnail(holder.imageView, fontItem.thumbnailURL)
        } else {
            holder.textView.isVisible = true
            holder.imageView.isInvisible = true
            holder.textView.typeface = fontItem.typeFace
            holder.textView.text = fontItem.fontDisplayName
        }

        updateStateIcon(holder.badgeView, fontItemInfo.bundleStatus)
    }

    private fun bindImageItem(holder: FontImageViewHolder, position: Int) {
        val fontUiData = getItem(position)
        val (_, fontItemInfo, _) = fontUiData
        // Check if font item is loaded or not
        val fontItem = holder.itemView.let {
            // Type-1 rows are bound only when the view model casts to RemoteFontViewModel.
            fontItemInfo.fontViewModel as? RemoteFontViewModel ?: return
        }
        holder.itemView.setOnClickListener {
            selectionRelay.accept(FontListItem(fontTag, fontItemInfo))
        }

        holder.stateView.isVisible = true
        holder.thumbnailView.isVisible = true

        // into() ties the request to the ImageView, and Glide replaces any earlier request on that
        // view, so these rows skip thumbnailRequests.
        requestManager
            .load(fontItem.thumbnailURL)
            .into(holder.thumbnailView)

        updateStateIcon(holder.stateView, fontItemInfo.bundleStatus)
    }

    override fun onBindViewHolder(holder: ContextViewHolder, position: Int) {
        // Any other holder class is left unbound.
        if (holder is TextToolViewHolder) {
            bindTextItem(holder, position)
        } else if (holder is FontImageViewHolder) {
            bindImageItem(holder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): ContextViewHolder {
        val context = parent.context
        val view = LayoutInflater
            .from(context)
            .inflate(R.layout.item_font, parent, false)
        return when (type) {
            0 -> TextToolViewHolder(context, view)
            1 -> FontImageViewHolder(context, view)
            else -> throw IllegalArgumentException("unexpected type: $type")
        }
    }

    private class ThumbnailRequestListener(
        private val view: ImageView
    ) : RequestListener<Drawable> {
        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            // The drawable is posted to the view so the image is set on the UI thread whichever
            // thread calls the listener.
            val drawable = DrawableCompat.wrap(resource)
            view.post { view.setImageDrawable(drawable) }
            // Returning true keeps Glide from also passing the resource on to the target.
            return true
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            // false leaves failure handling to Glide and the target.
            return false
        }
    }

    private fun updateStateIcon(
        fontStateView: ImageView,
        bundleStatus: BundleStatus
    ) {
        // Free hides the icon but keeps its space, and every other status shows it.
        fontStateView.isInvisible = bundleStatus == BundleStatus.Free
        fontStateView.apply {
            // VipOnly and VipUnlocked share the after-vip icon, and statuses with no branch, Free
            // included, leave the image and tag as they were.
            when (bundleStatus) {
                BundleStatus.Downloaded -> {
                    setImageResource(R.drawable.ic_font_downloaded)
                }

                BundleStatus.BuiltIn -> {
                    setImageResource(R.drawable.ic_font_require_download)
                    tag = "require_download"
                }

                BundleStatus.PurchaseRequired -> {
                    setImageResource(R.drawable.ic_font_before_vip)
                    tag = "before_vip"
                }

                BundleStatus.VipOnly, BundleStatus.VipUnlocked -> {
                    setImageResource(R.drawable.ic_font_after_vip)
                    tag = "after_vip"
                }

                else -> Unit
            }
        }
    }

    private companion object {
        /**
         * The result can be null, as ContextCompat.getDrawable allows.
         */
        fun getItemBackground(context: Context, isSelected: Boolean): Drawable? {
            return ContextCompat.getDrawable(
                context,
                if (isSelected) R.drawable.bg_font_item_selected else R.drawable.bg_font_item_normal
            )
        }
    }
}
