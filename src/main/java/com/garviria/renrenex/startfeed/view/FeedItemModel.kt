/*
 * Renders one feed as an Epoxy row: bind clears a vertical LinearLayout and inflates one child per
 * component, passing each to a bind helper for headers, images, carousels, square images or video.
 * The helpers wire clicks to the shared FeedEventListener, tagged with the component kind and the
 * feed's uuid, and queue cleanups in attachedActions that unbind runs and clears. A video
 * component also registers its view with the lifecycle and becomes the target of videoCallback,
 * which onVisibilityChanged drives to play or pause. The VIP flag must be set through setVipUser
 * before bind, because the carousel and square image read it only then.
 */
package com.garviria.renrenex.startfeed.view

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.epoxy.EpoxyModel
import com.bumptech.glide.RequestManager
import com.garviria.renrenex.startfeed.StartFeedDrawables
import com.garviria.renrenex.startfeed.StartFeedIds
import com.garviria.renrenex.startfeed.StartFeedLayouts
import com.garviria.renrenex.startfeed.view.video.StartFeedVideoView
import com.garviria.util.android.ext.dpToPx
import com.garviria.util.android.ext.preventParentIntercept
import app.feed.Feed
import app.feed.FeedComponent
import app.video.playback.StartFeedVideoStatusSnapshot
import ui.LinearSpacingItemDecoration

/**
 * feedVideoStatusSnapshotsStore is handed unchanged to each bound video view along with the feed's
 * uuid, and lifeCycle is the lifecycle each video view observes while it is bound.
 */
open class FeedItemModel(
    private val feed: Feed,
    private var listener: HomeFeedEpoxyController.FeedEventListener?,
    private val requestManager: RequestManager,
    private val lifeCycle: Lifecycle,
    private val feedVideoStatusSnapshotsStore: Map<String, StartFeedVideoStatusSnapshot>
) : EpoxyModel<View>() {

    /**
     * Read only during bind, so a later change shows up after the next bind.
     */
    private var vipUser = false
    /**
     * Set by bindVideo. With several video components, only the last one bound is played or paused
     * by visibility changes.
     */
    private var videoCallback: VideoVisibilityListener? = null
    /**
     * Cleanups for the bound image, square image and video components, one per component, run and
     * cleared on unbind. Carousels add none.
     */
    private val attachedActions = mutableListOf<() -> Unit>()
    /**
     * Remembers whether the last visibility change started playback, so play and pause are each
     * sent once per threshold crossing rather than on every scroll callback.
     */
    private var isVideoPlaying = false

    /**
     * Header rows hold no loaded resources, so nothing is queued in attachedActions.
     */
    private fun bindHeader(headerView: View, feedComponent: FeedComponent.HeaderComponent, id: String) {
        val titleView = headerView.findViewById<TextView>(StartFeedIds.headerTitle)
        val subTitleView = headerView.findViewById<TextView>(StartFeedIds.headerSubTitle)
        titleView.text = feedComponent.title
        subTitleView.text = feedComponent.subTitle

        headerView.setOnClickListener { onHeaderClick(this, feedComponent, id, it) }
    }

    private fun bindImage(view: View, feedComponent: FeedComponent.ImageComponent, id: String) {
        val imageView = view.findViewById<AppCompatImageView>(StartFeedIds.imageView)

        // Prefers displayImageUrl and falls back to imageUrl only when it is null.
        val url = feedComponent.displayImageUrl ?: feedComponent.imageUrl
        requestManager.load(url).into(imageView)
        imageView.setOnClickListener { onImageClick(this, feedComponent, id, it) }
        // On unbind this cancels any pending Glide load for this view and frees what it holds.
        attachedActions += { requestManager.clear(imageView) }
    }

    @SuppressLint("WrongConstant")
    private fun bindCarousel(view: View, feedComponent: FeedComponent.ListComponent, id: String) {
        // The flag is copied at bind time, so the adapter keeps this value until the row is bound
        // again.
        val vipTemplate = vipUser
        view.findViewById<RecyclerView>(StartFeedIds.carousel).apply {
            // Only ImageComponent entries of the list reach the adapter. The safe cast drops any
            // other kind in the list.
            adapter = TemplateAdapter(
                requestManager,
                feedComponent.data.mapNotNull { it as? FeedComponent.ImageComponent },
                id,
                vipTemplate,
                listener
            )
            preventParentIntercept()
            layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
            // The item view is freshly inflated on every bind, so this decoration is added once
            // per view and does not stack.
            this.addItemDecoration(
                LinearSpacingItemDecoration(
                    spacing = 0,
                    orientation = LinearLayoutManager.HORIZONTAL
                )
            )
        }
    }

    private fun bindSquareImage(
        view: View,
        feedComponent: FeedComponent.SquareImageComponent,
        id: String
    ) {
        val imageView = view.findViewById<AppCompatImageView>(StartFeedIds.squareImage)

        val url = feedComponent.displayImageUrl ?: feedComponent.imageUrl
        requestManager.load(url).into(imageView)
        imageView.setOnClickListener { onSquareImageClick(this, feedComponent, id, it) }
        // getBySubscription marks the template as VIP. updateVipBadge combines it with the user's
        // flag.
        updateVipBadge(
            isVipTemplate = feedComponent.getBySubscription,
            isVipUser = vipUser,
            view = view
        )
        attachedActions += { requestManager.clear(imageView) }
    }

    private fun bindVideo(
        view: View,
        feedComponent: FeedComponent.VideoPlaybackComponent,
        id: String
    ) {
        val videoView: StartFeedVideoView = view.findViewById(StartFeedIds.videoView)
        // The feed uuid goes in as the video view's id, together with the shared snapshot store
        // and the autoplay flag.
        videoView.setup(
            feedComponent.standardVideoUrl,
            id,
            feedVideoStatusSnapshotsStore,
            feedComponent.isAutoPlay
        )
        // Taps on a playing video report the tag video, the same path that the companion click
        // helpers use for the other kinds.
        videoView.onTapPlayingVideoAction = {
            listener?.onComponentClick("video", feedComponent, feed.type, id)
        }
        // Paired with lifeCycle.removeObserver(view) in VideoReleaseAction.
        lifeCycle.addObserver(videoView)
        videoCallback = VideoCallbacks(videoView)
        // Queued so that unbind releases the player and removes the lifecycle observer.
        attachedActions += VideoReleaseAction(videoView)
    }

    /**
     * Example: a VIP template seen by a VIP user shows the user badge, and seen by any other user
     * shows the lock badge. A non-VIP template hides the whole container and leaves the badge
     * image unchanged.
     */
    private fun updateVipBadge(isVipTemplate: Boolean, isVipUser: Boolean, view: View) {
        val badgeView = view.findViewById<ImageView>(StartFeedIds.vipBadge)
        val container = view.findViewById<View>(StartFeedIds.vipBadgeContainer)
        container.visibility = if (isVipTemplate) View.VISIBLE else View.GONE
        if (!isVipTemplate) return
        badgeView.setImageResource(
            if (isVipUser) StartFeedDrawables.vipUserBadge else StartFeedDrawables.vipLockBadge
        )
    }

    @SuppressLint("InflateParams")
    override fun bind(view: View) {
        // The cast fails unless the layout from getDefaultLayout has a LinearLayout root.
        val rootLayout = view as LinearLayout
        val inflater = LayoutInflater.from(rootLayout.context)
        // Epoxy can hand back a view from an earlier bind, so old children are removed before the
        // components are inflated again.
        rootLayout.removeAllViews()
        feed.components
            .forEach {
                // The when is an expression with no else branch, so it compiles only while it
                // covers every FeedComponent subtype.
                val view = when (it) {
                    is FeedComponent.HeaderComponent -> {
                        // Inflating without attaching and then calling addView keeps the children
                        // in the order of feed.components.
                        val itemView = inflater.inflate(StartFeedLayouts.header, rootLayout, false)
                        bindHeader(itemView, it, feed.uuid)
                        itemView
                    }

                    is FeedComponent.ImageComponent -> {
                        val itemView = inflater.inflate(StartFeedLayouts.image, rootLayout, false)
                        bindImage(itemView, it, feed.uuid)
                        itemView
                    }

                    is FeedComponent.ListComponent -> {
                        val itemView = inflater.inflate(StartFeedLayouts.carousel, rootLayout, false)
                        bindCarousel(itemView, it, feed.uuid)
                        itemView
                    }

                    is FeedComponent.SquareImageComponent -> {
                        val itemView = inflater.inflate(StartFeedLayouts.squareImage, rootLayout, false)
                        bindSquareImage(itemView, it, feed.uuid)
                        itemView
                    }

                    is FeedComponent.VideoPlaybackComponent -> {
                        val itemView = inflater.inflate(StartFeedLayouts.video, rootLayout, false)
                        bindVideo(itemView, it, feed.uuid)
                        itemView
                    }
                }
                rootLayout.addView(view)
            }
        // Here view is the root passed to bind. The per-component view above is scoped to the
        // loop.
        super.bind(view)
    }

    fun isVipUser(): Boolean {
        return vipUser
    }

    /**
     * Epoxy reports percentVisibleHeight from 0 to 100. Playback starts once at least 70 percent
     * is visible and pauses only at 40 percent or below, so nothing changes in between: scrolling
     * from 80 down to 50 keeps playing, and from 30 up to 60 stays paused. With no video bound,
     * videoCallback is null and only the flag changes.
     */
    override fun onVisibilityChanged(
        percentVisibleHeight: Float,
        percentVisibleWidth: Float,
        visibleHeight: Int,
        visibleWidth: Int,
        view: View
    ) {
        if (!this.isVideoPlaying && percentVisibleHeight >= 70f) {
            this.isVideoPlaying = true
            videoCallback?.playVideo()
        } else if (this.isVideoPlaying && percentVisibleHeight <= 40f) {
            this.isVideoPlaying = false
            videoCallback?.pauseVideo()
        }
    }

    /**
     * Takes effect only for the next bind. The controller calls it right after creating the model.
     */
    fun setVipUser(vipUser: Boolean) {
        this.vipUser = vipUser
    }

    override fun unbind(view: View) {
        super.unbind(view)
        // Runs the cleanups stored by the binds after the superclass step.
        attachedActions.forEach { it() }
        // Clearing keeps the same cleanup from running again on a later unbind.
        attachedActions.clear()
    }

    override fun getDefaultLayout(): Int {
        return StartFeedLayouts.feedItem
    }

    /**
     * The click handlers take the model explicitly and read its private listener and feed. Each
     * sends a fixed tag to onComponentClick, together with the feed type and the id given at bind.
     */
    companion object {
        private fun onHeaderClick(
            feedItem: FeedItemModel,
            feedComponent: FeedComponent.HeaderComponent,
            id: String,
            view: View
        ) {
            feedItem.listener?.onComponentClick(
                "header",
                feedComponent,
                feedItem.feed.type,
                id
            )
        }

        private fun onImageClick(
            feedItem: FeedItemModel,
            feedComponent: FeedComponent.ImageComponent,
            id: String,
            view: View
        ) {
            feedItem.listener?.onComponentClick(
                "image",
                feedComponent,
                feedItem.feed.type,
                id
            )
        }

        private fun onSquareImageClick(
            feedItem: FeedItemModel,
            feedComponent: FeedComponent.SquareImageComponent,
            id: String,
            view: View
        ) {
            feedItem.listener?.onComponentClick(
                "squareImage",
                feedComponent,
                feedItem.feed.type,
                id
            )
        }
    }

    /**
     * Inner so that it can reach the model's lifeCycle. The player is released before the observer
     * is removed.
     */
    private inner class VideoReleaseAction(private val view: StartFeedVideoView) : () -> Unit {
        override fun invoke() {
            view.release()
            lifeCycle.removeObserver(view)
        }
    }

    /**
     * Passes play and pause requests from onVisibilityChanged on to the bound video view.
     */
    private class VideoCallbacks(private val view: StartFeedVideoView) : VideoVisibilityListener {
        override fun pauseVideo() {
            view.pause()
        }

        override fun playVideo() {
            view.play()
        }
    }

    /**
     * Implemented by VideoCallbacks. FeedItemModel holds at most one at a time.
     */
    interface VideoVisibilityListener {
        fun pauseVideo()
        fun playVideo()
    }
}
