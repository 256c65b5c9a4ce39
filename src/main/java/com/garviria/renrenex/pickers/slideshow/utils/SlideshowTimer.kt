package com.garviria.renrenex.pickers.slideshow.utils

/** The slideshow's timeline clock: [MenuMarker] under the name its views use. */
typealias SlideshowTimer = MenuMarker
