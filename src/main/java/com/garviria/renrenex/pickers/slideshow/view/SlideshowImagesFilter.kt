package com.garviria.renrenex.pickers.slideshow.view

/** The filter that draws the slideshow's photos and their transitions: [TransitionFilter] under the view's name. */
typealias SlideshowImagesFilter = TransitionFilter
