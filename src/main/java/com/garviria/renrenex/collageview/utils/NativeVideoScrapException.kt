package com.garviria.renrenex.collageview.utils

/**
 * A playback failure of a video scrap's native player, recorded with the player's error codes.
 */
class NativeVideoScrapException(message: String) : RuntimeException(message)
