package com.garviria.renrenex.multipage

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

/**
 * How a loaded page image appears: it fades in over the shimmer.
 */
object PageLoadOptions {
    val DEFAULT: DrawableTransitionOptions = DrawableTransitionOptions.withCrossFade()
}
