/*
 * Finds fonts by name or id across built-in, downloaded and remote sources and turns them into
 * Android Typeface objects through the downloader. Each found font is kept in an in-memory map
 * that later lookups check first. loadTypefaceByName chains findFont into the downloader, while
 * loadTypeface skips the lookup.
 */
package com.garviria.typeface.source

import android.graphics.Typeface
import com.garviria.util.debug.logWarning
import fonts.Font
import io.reactivex.Scheduler
import io.reactivex.Single

class FontRepository(
    private val builtInSource: FontSource,
    private val remoteSource: FontSource,
    private val downloadedFontSource: FontSource,
    private val fontService: FontDownloader,
    private val workScheduler: Scheduler
) {

    private var fontCache: Map<String, Font>? = null

    // Looks in the built-in fonts first, then the downloaded ones, then the remote source.
    fun findFont(fontName: String): Single<Font> {
        // The inner return exits findFont directly, so a cache hit yields Single.just without
        // subscribeOn. All three source calls run as soon as findFont builds the chain, but a
        // fallback is only subscribed if the step before it errors.
        return fontCache?.get(fontName)?.let { return Single.just(it) }
            ?: builtInSource.getFontByIdOrName(fontName = fontName)
                .onErrorResumeNext(downloadedFontSource.getFontByIdOrName(fontName = fontName))
                .onErrorResumeNext(remoteSource.getFontByIdOrName(fontName = fontName))
                .toSingle()
                .doOnSuccess {
                    // A new map is built rather than mutated. It is keyed by the font's name, so a
                    // later call passing an id rather than that name misses the cache.
                    fontCache = fontCache?.plus(it.name to it) ?: mapOf(it.name to it)
                }
                .doOnError {
                    logWarning("Failed to get font by name: $fontName", tag = TAG)
                }
                .subscribeOn(workScheduler)
    }

    fun loadTypefaceByName(fontName: String): Single<Typeface> {
        return findFont(fontName).flatMap { fontService.loadFontTypeface(it) }
    }

    fun loadTypeface(font: Font): Single<Typeface> {
        return fontService.loadFontTypeface(font)
    }

    companion object {
        private val TAG = FontRepository::class.simpleName
    }
}
