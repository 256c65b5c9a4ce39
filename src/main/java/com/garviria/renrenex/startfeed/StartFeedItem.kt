package com.garviria.renrenex.startfeed

import app.feed.Feed

/**
 * An item of the create page's list: the view type the feed controller builds for it, and the value
 * that view shows.
 */
sealed class StartFeedItem<T>(val type: Int, val value: T)

/**
 * A fixed row without data: 2 the create buttons, 3 the loading placeholder, 10 the maintenance
 * notice.
 */
class HeaderItem(type: Int) : StartFeedItem<Unit>(type, Unit)

/** A card of the feed from the back end. */
class FeedItem(val feed: Feed) : StartFeedItem<Feed>(4, feed)

/** The list's footer; its value says whether any feed card is shown above it. */
class FooterItem(hasFeeds: Boolean) : StartFeedItem<Boolean>(7, hasFeeds)

/** What the create page renders. */
data class StartFeedState(val items: List<StartFeedItem<*>>)
