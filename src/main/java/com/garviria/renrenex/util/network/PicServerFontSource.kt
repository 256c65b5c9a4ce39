/*
 * Supplies fonts from a content server through the FontSource interface. It keeps one paged
 * TagFontList per tag in a concurrent cache keyed by tag id, where -1 stands for the unfiltered
 * list. getFontsByTag and getFonts find or build that list and stream its items. onTagChanged asks
 * the list to load its next page, building the list first if needed. A single font is fetched
 * directly by id or name and mapped with toFontItem, which TagFontList also uses for every page.
 */
package com.garviria.renrenex.util.network

import com.garviria.renrenex.api.model.dto.RestfulFontBundleResponse
import com.garviria.typeface.source.FontSource
import com.garviria.util.debug.DebugException
import com.garviria.util.debug.Logger
import com.garviria.util.debug.logDebugWithTag
import com.garviria.util.debug.logIssue
import app.network2.StoreApi
import fonts.Font
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import java.util.concurrent.ConcurrentHashMap
import retrofit2.Retrofit

class PicServerFontSource(
    private val workerScheduler: Scheduler,
    contentApiRetrofit: Retrofit
) : FontSource {

    private val contentApi: StoreApi = contentApiRetrofit.create(StoreApi::class.java)
    private val tagListCache = ConcurrentHashMap<Long, TagFontList>()

    override fun onTagChanged(tagId: Long?) {
        // -1 is the cache key for the list without a tag filter
        val id = tagId ?: -1L
        // A cached list loads its next page right away. Otherwise the list is built on the worker
        // scheduler and then loads its first page, and any error from that build is ignored.
        tagListCache[id]?.loadMore() ?: getOrFetchTagList(id)
            .subscribeOn(workerScheduler)
            .subscribe(
                { it.loadMore() },
                {}
            )
    }

    override fun getFontsByTag(tagId: Long): Observable<List<Font>> {
        // Any error in building or observing the list becomes one empty list, so subscribers never
        // receive an error.
        return getOrFetchTagList(tagId)
            .flatMapObservable { it.observeItems() }
            .subscribeOn(workerScheduler)
            .onErrorReturn { emptyList() }
    }

    override fun getFontByIdOrName(fontId: String?, fontName: String?): Maybe<Font> {
        // At least one key is required, and the id is used when both are given.
        if (fontId == null && fontName == null) {
            throw IllegalArgumentException("fontId and fontName can't be both null")
        }

        val call = if (fontId != null) {
            contentApi.getFontBundle(fontId)
        } else {
            contentApi.getFontBundle(fontName!!)
        }

        // The call is created here but executed only on subscription, synchronously and with no
        // scheduler of its own. A null body completes empty, and errors are logged and then still
        // passed on.
        return Maybe
            .fromCallable { call.execute().body()?.let { toFontItem(it) } }
            .doOnError {
                DebugException(
                    "Error while getting font by " +
                        if (fontId != null) "id: $fontId" else "name: $fontName"
                ).logIssue(Logger.Level.ERROR, null)
            }
    }

    override fun getFonts(): Observable<List<Font>> = getFontsByTag(-1L)

    /**
     * A cached list is returned as is; a missing one is built on subscription and its first page
     * is not loaded here.
     */
    private fun getOrFetchTagList(tagId: Long): Single<TagFontList> {
        if (tagListCache.containsKey(tagId)) {
            return Single.fromCallable { tagListCache[tagId] }
        }

        // -1 is turned back into null, so neither the request nor the list carries a tag filter.
        val dTagId = if (tagId == -1L) null else tagId
        logDebugWithTag("Fetch fonts from server for tag: $dTagId", "PicServerFontSource")

        return Single
            .fromCallable {
                // The loader ignores its third argument and always uses dTagId captured here. A
                // missing response body becomes an exception.
                TagFontList(
                    fontListLoader = { limit: Int, offset: Long, _: Long? ->
                        contentApi.getFontBundles(limit, offset, dTagId).execute().body()
                            ?: throw RuntimeException("Error while getting font list from server")
                    },
                    tagId = dTagId
                ).apply {
                    // The list is stored under the original key, so the unfiltered list sits under
                    // -1, and only once the Single runs.
                    tagListCache[tagId] = this
                }
            }
            .subscribeOn(workerScheduler)
    }

    companion object {
        fun toFontItem(bundle: RestfulFontBundleResponse): Font {
            // A bundle with zero or several items is only reported. Mapping goes on with the first
            // item, or with blank fields if there is none.
            if (bundle.restfulFontBundleItems.size != 1) {
                DebugException("There should be exactly one item in each font bundle").logIssue(Logger.Level.ERROR) {
                    addCustom("bundle_id", bundle.id)
                }
            }

            val item = bundle.restfulFontBundleItems.firstOrNull()

            if (bundle.tagIds == null) {
                DebugException("RestfulFontBundleResponse.tagIds should not be null").logIssue(Logger.Level.ERROR) {
                    addCustom("productID", bundle.productId)
                    addCustom("name", bundle.title)
                }
            }

            // needDownload is always true, and tags default to an empty list when the bundle has
            // none.
            return Font(
                productID = bundle.productId,
                name = item?.name ?: "",
                tagIds = bundle.tagIds ?: emptyList(),
                fontDisplayName = bundle.title,
                needDownload = true,
                thumbnailURL = item?.thumbnailUrl ?: "",
                typefaceURL = bundle.installSourceUrl,
                getBySubscription = bundle.accessType.isSubscription(),
                languagesPreference = item?.languagePreferences ?: emptyList()
            )
        }
    }
}
