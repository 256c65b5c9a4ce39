/*
 * Shows one template card. It loads the card image with Glide, shows the VIP overlay and badge,
 * and reports clicks and long clicks on the card to the listener. The click handlers are attached
 * once in init and read the item set by the latest bind. unbind clears the Glide target that every
 * bind reuses.
 */
package com.garviria.renrenex.startfeed.view

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.garviria.renrenex.startfeed.StartFeedColors
import com.garviria.renrenex.startfeed.StartFeedDrawables
import com.garviria.renrenex.startfeed.StartFeedIds
import com.garviria.util.android.ext.dpToPxFloat
import app.feed.ContentType
import app.feed.FeedComponent
import com.bumptech.glide.request.target.Target
import app.image.DrawableImageTarget

class TemplateViewHolder(
    view: View,
    private val cardId: String,
    private val isVipUser: Boolean,
    private val requestManager: RequestManager,
    private val listener: HomeFeedEpoxyController.FeedEventListener?,
) : RecyclerView.ViewHolder(view) {
    private val image: AppCompatImageView = view.findViewById(StartFeedIds.image)
    private val card: CardView = view.findViewById(StartFeedIds.card)
    private val vipBadge: ImageView = view.findViewById(StartFeedIds.vipBadge)
    private val vipOverlay: View = view.findViewById(StartFeedIds.vipOverlay)
    /**
     * A single target per holder, reused by every load, so requestManager.clear in unbind cancels
     * whatever request is current.
     */
    private val imageTarget: DrawableImageTarget =
        DrawableImageTarget(image)
    /**
     * Set by bind and read by the click handlers, so bind has to run before a click reaches the
     * card.
     */
    private lateinit var item: FeedComponent.ImageComponent

    init {
        card.setOnClickListener {
            onCardClick(it)
        }
        card.setOnLongClickListener {
            onCardLongClick(it)
        }
    }

    private fun onCardClick(view: View) {
        listener?.onComponentClick("image", item, ContentType.TemplateCategory, cardId)
    }

    private fun onCardLongClick(view: View): Boolean {
        listener?.onItemLongClick(item)
        // Returning true consumes the long click, so no normal click follows it.
        return true
    }

    private fun updateVipState(isVipTemplate: Boolean) {
        // When the template isn't VIP, the early return leaves the badge image from any earlier
        // bind unchanged. Only the overlay is hidden.
        vipOverlay.visibility = if (isVipTemplate) View.VISIBLE else View.GONE
        if (!isVipTemplate) return
        val vipBadgeResId: Int
        // For example, a VIP template shown to a non-VIP user gets nonVipBadge, and the same
        // template shown to a VIP user gets vipUserBadge.
        if (isVipUser) {
            vipBadgeResId = StartFeedDrawables.vipUserBadge
        } else {
            vipBadgeResId = StartFeedDrawables.nonVipBadge
        }
        vipBadge.setImageResource(vipBadgeResId)
    }

    fun bind(imageComponent: FeedComponent.ImageComponent) {
        this.item = imageComponent
        // displayImageUrl is used when it is non-null; otherwise imageUrl is used.
        val cardImageUrl = item.displayImageUrl ?: (this.item.imageUrl)
        // Components that contain several parts get a flat, transparent card. Single ones get a 2
        // dp elevation and the card background colour.
        if (imageComponent.hasMultipleComponents()) {
            card.cardElevation = 0f
            card.setCardBackgroundColor(Color.TRANSPARENT)
        } else {
            card.cardElevation = cornerRadius
            card.setCardBackgroundColor(itemView.context.getColor(StartFeedColors.cardBackground))
        }
        requestManager
            .load(cardImageUrl)
            .listener(object : RequestListener<Drawable> {
                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>,
                    dataSource: DataSource,
                    isFirstResource: Boolean,
                ): Boolean {
                    // Sets the overlay again from getBySubscription once the image is ready,
                    // matching updateVipState.
                    vipOverlay.visibility =
                        if (this@TemplateViewHolder.item.getBySubscription) View.VISIBLE else View.GONE
                    // Returning false lets Glide go on and put the drawable into the target.
                    return false
                }

                override fun onLoadFailed(
                    exception: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean,
                ): Boolean = false
            })
            .into(imageTarget)
        // Runs right after the load is started, so the overlay and badge are right before the
        // image arrives.
        updateVipState(this.item.getBySubscription)
    }

    fun unbind() {
        requestManager.clear(imageTarget)
    }

    companion object {
        /**
         * Computed once for all holders. It is used as the card elevation.
         */
        private val cornerRadius = 2.dpToPxFloat()
    }
}
