/*
 * DataHolder specialisation that wraps a Glide WebpDrawable as its data.
 */
package com.garviria.renrenex.common.model

import com.bumptech.glide.integration.webp.decoder.WebpDrawable

class DrawableHolder(drawable: WebpDrawable): DataHolder<WebpDrawable>(drawable)
