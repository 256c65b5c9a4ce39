/*
 * Converts each bundle url with the converter and passes the result to the source registered for
 * the BUNDLED scheme, for all three calls. Nothing is cached, so every call converts and looks up
 * afresh.
 */
package com.garviria.renrenex.image.elrodor.source

import android.content.Context
import com.garviria.common.CBSize
import com.garviria.renrenex.common.model.DataHolder
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.MediaContentType
import com.garviria.renrenex.image.elrodor.UriScheme
import com.garviria.renrenex.image.elrodor.util.BundleUrlConverter

/**
 * Loads "bundle://<folder>/<file>" urls by turning them into bundled urls (BundleUrlConverter) and
 * reading those through the BUNDLED source.
 */
internal class BundleImageFactory(private val context: Context) : ImageSource {

    private val converter = BundleUrlConverter()

    /**
     * This is a getter, so the BUNDLED source is looked up on every call rather than once at
     * construction.
     */
    private val bundledSource get() = ImageSource.forScheme(UriScheme.BUNDLED)

    override suspend fun getMediaContentType(url: String): MediaContentType? =
        bundledSource.getMediaContentType(converter.toBundleUrl(url))

    override fun loadImage(requestId: String, url: String, size: DisplaySize): DataHolder<*> =
        bundledSource.loadImage(requestId, converter.toBundleUrl(url), size)

    override fun getOriginalImageSize(url: String): CBSize =
        bundledSource.getOriginalImageSize(converter.toBundleUrl(url))
}
