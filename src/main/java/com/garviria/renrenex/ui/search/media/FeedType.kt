package com.garviria.renrenex.ui.search.media

/**
 * The kind of feed the media search shows; MediaSearchViewModel.setFeedType publishes it.
 */
enum class FeedType
