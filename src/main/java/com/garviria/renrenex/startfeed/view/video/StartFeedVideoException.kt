package com.garviria.renrenex.startfeed.view.video

/**
 * A start feed video that failed to play, reported as an issue with the player's error codes.
 */
class StartFeedVideoException(message: String) : RuntimeException(message)
