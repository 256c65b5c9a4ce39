/*
 * Swaps one randomly chosen image scrap whose hasDecoration() is false for a copy that carries a
 * cutout mask URL, and leaves the collage unchanged when no such scrap or URL exists or the cutout
 * chain fails. maskToUrl fetches the cutout through the metadata provider, applies a
 * white-to-transparent mask, saves the bitmap and returns a file URI, which prepareCollage puts on
 * the new scrap.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.decorator

import com.garviria.common.CBSizeF
import com.garviria.renrenex.editor.layoutpicker.fastmode.CollageProcessor
import com.garviria.renrenex.editor.layoutpicker.fastmode.analyzer.AnalyzedMetadataProvider
import com.garviria.renrenex.image.elrodor.UriScheme
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.renrenex.util.AppEnvironment
import imagefilter.BitmapFilter
import io.reactivex.Single
import app.cyvozo.BitmapFilterResult

/**
 * Replaces a random undecorated image scrap with a cutout copy of it.
 */
class MaskCutoutDecorator(
    private val analyzedMetadataProvider: AnalyzedMetadataProvider
) : CollageProcessor {
    override fun prepareCollage(collage: Collage): Single<Collage> {
        // A null at any step (no candidate scrap, or neither URL set) skips onErrorReturnItem and
        // falls through to the elvis, giving Single.just(collage).
        return collage.scraps
            .filterIsInstance<ImageScrapModel>()
            .filterNot { it.hasDecoration() }
            .randomOrNull()
            ?.let { scrap ->
                (scrap.imageUrl ?: scrap.fallbackImageUrl)
                    ?.let { maskToUrl(it) }
                    ?.map {
                        // The copy keeps the original id, size, positioning and image URL, so only
                        // the mask is added.
                        ImageScrapModel.createEmpty().apply {
                            id = scrap.id
                            size = CBSizeF(scrap.width.toFloat(), scrap.height.toFloat())
                            positioning = scrap.positioning
                            image.setUrl(scrap.imageUrl ?: scrap.fallbackImageUrl)
                            maskUrl = it
                        }
                    }
                    ?.map {
                        // The collage is changed in place, and only when the returned Single is
                        // subscribed and the cutout succeeds.
                        collage.removeScrap(scrap)
                        collage.addScrap(it)
                        collage
                    }
            }
            ?.onErrorReturnItem(collage)
            ?: collage.let { Single.just(it) }
    }

    fun maskToUrl(url: String): Single<String> {
        // Each step runs on the provider's Single, so a failure anywhere here reaches
        // prepareCollage's onErrorReturnItem.
        return analyzedMetadataProvider.getPhotoCutout(url, cacheTtl)
            .map {
                BitmapFilter.applyMask(
                    originBitmap = it,
                    maskColorMode = BitmapFilterResult.MaskColorMode.WHITE_TRANSPARENT
                ).getBitmap()
            }
            .map {
                analyzedMetadataProvider.saveBitmapToFile(it)
            }
            .map {
                // The returned string is the saved file's absolute path as a FILE-scheme URI.
                UriScheme.FILE.buildUri(it.absolutePath)
            }
    }

    companion object {
        /**
         * Shared by every instance and passed to getPhotoCutout on each call.
         */
        private val cacheTtl = AppEnvironment.TimeoutDurations.shortDelay
    }
}
