package com.garviria.renrenex.editor.layeradjustment

import android.graphics.Bitmap

/**
 * Renders each layer's thumbnail (and the placeholder) once through [provider] and keeps it.
 */
class CachingThumbnailProvider(private val provider: LayerThumbnailProvider) : LayerThumbnailProvider {
    private val thumbnails = HashMap<String, Bitmap>()
    private val placeholder by lazy { provider.getPlaceholderThumbnail() }

    @Synchronized
    override fun getThumbnail(scrapId: String): Bitmap = thumbnails.getOrPut(scrapId) { provider.getThumbnail(scrapId) }

    override fun getPlaceholderThumbnail(): Bitmap = placeholder
}
