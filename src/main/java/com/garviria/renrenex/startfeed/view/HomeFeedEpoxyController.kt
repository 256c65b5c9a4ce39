/*
 * Builds the home feed's Epoxy models from a list of typed items plus a VIP flag, mapping each
 * item's type number to a buttons row, a loading or error placeholder, a feed row or a footer. The
 * last list passed to buildModels is kept, so updateVipState can rebuild with the same items and a
 * new flag. Nested models cover the placeholders and the footer. FeedEventListener is the callback
 * interface shared with FeedItemModel and the other rows.
 */
package com.garviria.renrenex.startfeed.view

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import com.airbnb.epoxy.EpoxyModel
import com.airbnb.epoxy.Typed2EpoxyController
import com.bumptech.glide.RequestManager
import com.garviria.renrenex.startfeed.StartFeedColors
import com.garviria.renrenex.startfeed.StartFeedIds
import com.garviria.renrenex.startfeed.StartFeedItem
import com.garviria.renrenex.startfeed.StartFeedLayouts
import app.feed.ContentType
import app.feed.Feed
import app.feed.FeedComponent
import app.video.playback.StartFeedVideoStatusSnapshot
import java.util.concurrent.atomic.AtomicBoolean

class HomeFeedEpoxyController(
    private val context: Context,
    private val lifecycle: Lifecycle,
    private val feedVideoStatusSnapshotsStore: Map<String, StartFeedVideoStatusSnapshot>,
    private val isAnimationShowed: Boolean,
    private val requestManager: RequestManager,
    private val listener: FeedEventListener
) : Typed2EpoxyController<List<StartFeedItem<*>>, Boolean>() {

    private var currentData: List<StartFeedItem<*>>? = null

    init {
        // With duplicate filtering on, a second item of type 2, 3, 10 or 7 in one list produces a
        // repeated id and is removed rather than shown twice.
        setFilterDuplicates(true)
    }

    override fun buildModels(data: List<StartFeedItem<*>>, isVipUser: Boolean) {
        // A destroyed activity gets no models, and currentData keeps its previous value.
        if (context is Activity && context.isDestroyed) {
            return
        }

        currentData = data
        data.forEach {
            // Types not matched here add no model.
            when (it.type) {
                2 -> {
                    HomeFeedButtonsModel(
                        context = context,
                        listener = listener,
                        isAnimationShowed = AtomicBoolean(isAnimationShowed)
                    ).id(2L).addTo(this)
                }
                3 -> {
                    PlaceholderModel(StartFeedLayouts.placeholderLoading).id(3L).addTo(this)
                }
                10 -> {
                    PlaceholderModel(StartFeedLayouts.placeholderError).id(10L).addTo(this)
                }
                4 -> {
                    // A type 4 item must carry a Feed and a type 7 item a Boolean. Any other value
                    // makes the cast throw.
                    val feed = it.value as Feed
                    FeedItemModel(
                        feed,
                        listener,
                        requestManager,
                        lifecycle,
                        feedVideoStatusSnapshotsStore
                    )
                        .also { model -> model.setVipUser(isVipUser) }
                        .id(feed.uuid)
                        .addTo(this)
                }
                7 -> {
                    val hasFeed = it.value as Boolean
                    FooterModel(listener, hasFeed).id(7L).addTo(this)
                }
            }
        }
    }

    /**
     * A null flag is ignored. Before the first build currentData is null, so nothing happens
     * either; otherwise setData reruns buildModels with the stored list.
     */
    fun updateVipState(isVipUser: Boolean?) {
        val vipUser = isVipUser ?: return
        currentData?.apply {
            setData(this, vipUser)
        }
    }

    /**
     * Shows the layout the caller supplies and binds nothing of its own.
     */
    class PlaceholderModel(@LayoutRes private val layoutId: Int) :
        EpoxyModel<View>() {
        override fun getDefaultLayout(): Int {
            return layoutId
        }
    }

    /**
     * hasFeed picks the background color. Taps on both the root and the text go to onFooterClick.
     */
    class FooterModel(private val listener: FeedEventListener, private val hasFeed: Boolean) :
        EpoxyModel<View>() {

        override fun bind(view: View) {
            val textView = view.findViewById<TextView>(StartFeedIds.footerText)
            val backgroundColor =
                if (hasFeed) StartFeedColors.withFeed else StartFeedColors.withoutFeed

            view.setBackgroundColor(ContextCompat.getColor(view.context, backgroundColor))
            view.setOnClickListener(::onRootClick)
            textView.setOnClickListener(::onTextClick)
        }

        override fun getDefaultLayout(): Int {
            return StartFeedLayouts.footer
        }

        private fun onRootClick(view: View) {
            listener.onFooterClick()
        }

        private fun onTextClick(view: View) {
            listener.onFooterClick()
        }
    }

    /**
     * onComponentClick receives the tag chosen by the sender, such as header, image, squareImage
     * or video from FeedItemModel. onItemLongClick has an empty default, so implementers may leave
     * it out.
     */
    interface FeedEventListener {
        fun onTemplateClick()
        fun onFastModeClick()
        fun onComponentClick(
            button: String,
            feedComponent: FeedComponent,
            feedType: ContentType,
            uuid: String
        )

        fun onFooterClick()
        fun onHolidayClick(feedComponent: FeedComponent.ImageComponent)
        fun onGridClick()
        fun onFreestyleClick()
        fun onSearchClick()
        fun onActionClick()
        fun onItemLongClick(feedComponent: FeedComponent.ImageComponent) {}
    }
}
