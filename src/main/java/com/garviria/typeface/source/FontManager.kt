/*
 * Gathers fonts from a built-in, a remote and a downloaded source and keeps a cache of the latest
 * known Font for each name. getCombinedFonts replaces the whole cache with the merged remote and
 * built-in list. applyCache and getFont add names the cache lacks, and syncDownloadedFonts adds
 * fonts whose download state changed. Each cache update publishes the tag ids of the changed fonts
 * on fontUpdatesSubject. The streams from getFontsByTag and getFontUpdates pass that subject to
 * refreshOn, so a change to one font reaches the lists that show it.
 */
package com.garviria.typeface.source

import com.garviria.util.debug.logDebugWithTag
import com.garviria.util.debug.logWarning
import com.garviria.util.rxutil.refreshOn
import fonts.Font
import fonts.FontTag
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.rxkotlin.Observables
import io.reactivex.subjects.PublishSubject

class FontManager(
    private val builtInSource: FontSource,
    private val remoteSource: FontSource,
    private val downloadedFontSource: FontSource,
    private val fontTagSource: FontTagSource,
    private val workScheduler: Scheduler
) {
    /**
     * Null until the first update. It is keyed by Font.name, so a later font with the same name
     * replaces the earlier entry.
     */
    private var cachedFonts: Map<String, Font>? = null
    /**
     * cache() lets every combineLatest subscription share one result from the built-in source.
     */
    private val builtInFonts = builtInSource.getFonts()
        .cache()
    private val remoteFonts = remoteSource.getFonts()

    /**
     * Carries the tag ids of fonts whose cache entry changed; updateCache emits them, and
     * getFontsByTag and getFontUpdates read them.
     */
    private val fontUpdatesSubject = PublishSubject.create<List<Long>>()

    private fun mergeWithBuiltIn(
        remoteFonts: List<Font>,
        builtInFonts: List<Font>
    ): List<Font> {
        // Holds the built-in fonts not yet matched by name to a remote font; each match is
        // removed, so whatever is left at the end is logged.
        val leftBuiltInFonts = builtInFonts.associateBy { it.name }
            .toMutableMap()
        return remoteFonts
            .map { font ->
                leftBuiltInFonts[font.name]?.let { builtInFont ->
                    leftBuiltInFonts.remove(font.name)
                    // The remote font keeps its own fields but takes the built-in typeface URL; a
                    // built-in font with no remote counterpart is not added to the result.
                    font.withBuiltInTypefaceUrl(builtInFont.typefaceUrl)
                } ?: font
            }
            .also {
                leftBuiltInFonts.values
                    .takeIf { remainingFonts ->
                        remainingFonts.isNotEmpty()
                    }
                    ?.let { remainingFonts ->
                        logDebugWithTag(
                            "Remote fonts list doesn't contain the built-in fonts: " +
                                    remainingFonts.joinToString(", ") { font ->
                                        font.name
                                    },
                            TAG
                        )
                    }
            }
    }

    /**
     * Check if a font is changed compare to the font in cache.
     */
    private fun isFontChanged(
        font: Font,
        fontInCache: Font?
    ): Boolean {
        // A font absent from the cache counts as changed; otherwise only a flip of needDownload
        // does, so differences in other fields are not reported.
        return fontInCache == null || (
                // Download state change
                font.needDownload != fontInCache.needDownload
                )
    }

    private fun updateCache(fonts: List<Font>) {
        // With empty input nothing is published, not even an empty tag list.
        if (fonts.isEmpty()) {
            return
        }

        val changedFonts = mutableListOf<Font>()
        for (font in fonts) {
            // Make sure to keep the tags consistent
            val fontInCache = cachedFonts?.get(font.name)
            // A font arriving without tags keeps the cached font's tags; for example, cached tags
            // [3] and incoming tags [] give [3].
            val newFont = if (fontInCache != null &&
                fontInCache.tagIds.isNotEmpty() &&
                // No tag in this font
                font.tagIds.isEmpty()
            ) {
                font.copy(tagIds = fontInCache.tagIds)
            } else {
                font
            }
            // Change is judged on the incoming font, but the copy with restored tags is the one
            // published and stored.
            if (cachedFonts == null ||
                isFontChanged(
                    font,
                    fontInCache
                )
            ) {
                changedFonts.add(newFont)
            }
            // plus builds a new map each time and replaces any entry with the same name.
            cachedFonts = cachedFonts?.plus(newFont.name to newFont)
                ?: mapOf(newFont.name to newFont)
        }
        val changedTagIds = changedFonts
            .flatMap { font -> font.tagIds }
            .toList()
        // This runs even when nothing changed, as an empty list; the filter in getFontsByTag drops
        // that list, but getFontUpdates still receives it.
        fontUpdatesSubject.onNext(changedTagIds)
    }

    private fun applyCache(fonts: List<Font>): List<Font> {
        val newFonts = mutableListOf<Font>()
        // The cached font wins, so tags and download state come from the cache; only a different
        // thumbnailUrl is taken from the incoming font.
        val result = fonts.map { font ->
            val fontInCache = cachedFonts?.get(font.name)
            if (fontInCache != null) {
                if (fontInCache.thumbnailUrl != font.thumbnailUrl) {
                    fontInCache.copy(
                        thumbnailURL = font.thumbnailUrl
                    )
                } else {
                    fontInCache
                }
            } else {
                // Only names missing from the cache are collected and stored afterwards, which
                // also publishes their tag ids.
                newFonts.add(font)
                font
            }
        }
        updateCache(newFonts)
        return result
    }

    private fun getCombinedFonts(): Observable<List<Font>> {
        // combineLatest recomputes whenever either list emits; the Boolean records whether a
        // non-empty remote list was merged.
        return Observables
            .combineLatest(
                remoteFonts,
                builtInFonts
            ) { remoteFonts, builtInFonts ->
                if (remoteFonts.isNotEmpty()) {
                    mergeWithBuiltIn(
                        remoteFonts,
                        builtInFonts
                    ) to true
                } else {
                    builtInFonts to false
                }
            }
            .doOnNext { (fontsList, isCombinedList) ->
                if (isCombinedList) {
                    // Only a merged list replaces the cache, which drops entries added by
                    // applyCache or getFont; the built-in-only fallback leaves the cache
                    // untouched.
                    cachedFonts = fontsList.associateBy { it.name }
                }
            }
            .map(MapFontsFunction)
            .subscribeOn(workScheduler)
    }

    fun getFontTags(): Single<List<FontTag>> {
        return fontTagSource.getFontTags()
    }

    fun getFontsByTag(tagId: Long): Observable<List<Font>> {
        val updatedTagsSubject = fontUpdatesSubject
            .filter(
                TagContainsFunction(tagId)
            )
        val fontsSource = remoteSource.getFontsByTag(tagId)
        // Only updates whose tag ids include tagId reach refreshOn, and every list then passes
        // through applyCache.
        return fontsSource.refreshOn(updatedTagsSubject)
            .map { fonts -> applyCache(fonts) }
    }

    fun removeTag(tagId: Long?) {
        remoteSource.onTagChanged(tagId)
    }

    fun getAllFonts(): Observable<List<Font>> {
        // Each tag's fonts are fetched through flatMap and emitted as a separate list, in no fixed
        // order, rather than as one merged list.
        return fontTagSource.getFontTags()
            .map(TagIdExtractor)
            .flatMapObservable { tagIds ->
                Observable.fromIterable(tagIds)
                    .flatMap { id -> remoteSource.getFontsByTag(id) }
            }
            .map { fonts -> applyCache(fonts) }
            .subscribeOn(workScheduler)
    }

    fun syncDownloadedFonts() {
        // Takes one list of downloaded fonts and stores only those that are new to the cache or
        // whose needDownload differs; a failure is only logged.
        downloadedFontSource.getFonts()
            .take(1)
            .observeOn(workScheduler)
            .subscribeOn(workScheduler)
            .subscribe({ fonts ->
                val changedFonts = fonts.filter { font ->
                    isFontChanged(
                        font,
                        cachedFonts?.get(font.name)
                    )
                }
                updateCache(changedFonts)
            }, {
                logWarning(
                    "Failed to sync downloaded fonts",
                    tag = TAG
                )
            })
    }

    fun getFontUpdates(): Observable<List<Font>> {
        // Unlike getFontsByTag, every emission of fontUpdatesSubject reaches refreshOn, empty
        // lists included.
        return getCombinedFonts()
            .refreshOn(fontUpdatesSubject)
    }

    fun getFont(fontName: String): Single<Font> {
        // A cached entry is returned at once, without touching any source or the work scheduler.
        cachedFonts?.get(fontName)
            ?.let {
                return Single.just(it)
            }

        // The sources are tried in the order built-in, downloaded, remote, and each is used only
        // after the previous one errors.
        return builtInSource.getFontByIdOrName(fontName = fontName)
            .onErrorResumeNext(
                downloadedFontSource.getFontByIdOrName(fontName = fontName)
            )
            .onErrorResumeNext(
                remoteSource.getFontByIdOrName(fontName = fontName)
            )
            .toSingle()
            .doOnError {
                logWarning(
                    "Failed to get font by name: $fontName",
                    tag = TAG
                )
            }
            .doOnSuccess {
                // Storing a found font publishes its tag ids if its name is new to the cache or
                // its download state changed.
                updateCache(listOf(it))
            }
            // A font no source has is a copy of the machine's font of that name, left out of the
            // cache so the next call asks the sources again.
            .onErrorReturn { machineFont(fontName) }
            .subscribeOn(workScheduler)
    }

    /**
     * A font under the given name whose typeface is the machine's font of that name (the system
     * fonts folder); it needs no download and no subscription.
     */
    private fun machineFont(fontName: String): Font = Font(
        productID = "",
        name = fontName,
        tagIds = emptyList(),
        fontDisplayName = fontName,
        needDownload = false,
        thumbnailURL = "",
        typefaceURL = "file:///system/fonts/$fontName.ttf",
        getBySubscription = false,
        languagesPreference = emptyList()
    )

    companion object {
        private val TAG = FontManager::class.simpleName
    }
}
