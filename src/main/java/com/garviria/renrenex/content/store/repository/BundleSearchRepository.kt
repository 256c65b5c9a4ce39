/*
 * Searches the sticker and background store through GraphQL and turns the results into StoreBundle
 * lists, keyword suggestions and sticker suggestions. A bundle search first looks in the shared
 * LruCache keyed by keyword and bundle type name. On a miss, the request runs at subscription
 * time, nodes that pass the in-app filter are kept, their prices are queried, and the priced list
 * is cached on success.
 */
package com.garviria.renrenex.content.store.repository

import android.util.LruCache
import app.network2.StoreApi
import app.network2.executeGraphql
import app.store.PurchaseType
import app.store.StickerItem
import app.store.StoreBundle
import app.store.StoreBundleItem
import com.garviria.renrenex.bundle.model.BundleType
import com.garviria.renrenex.bundle.model.PurchasableBundle
import com.garviria.renrenex.content.store.domain.BundleFilter
import com.garviria.renrenex.purchase.iap.repository.PurchaseRepository
import com.garviria.util.debug.DebugException
import com.garviria.util.debug.Logger
import com.garviria.util.debug.logException
import com.garviria.util.rxutil.subscribeIoSingle
import com.google.gson.Gson
import http.SearchUrls
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.rxkotlin.Observables
import org.json.JSONObject
import retrofit2.Retrofit

class BundleSearchRepository(
    private val gson: Gson,
    private val inAppPurchasableFilter: BundleFilter,
    private val purchaseRepository: PurchaseRepository,
    private val searchBundleCache: LruCache<SearchCacheKey, List<StoreBundle>>,
    retrofit: Retrofit,
) : SearchRepository {

    /**
     * Retrofit builds the API implementation once per repository, and every request below goes
     * through it.
     */
    private val bundleApi: StoreApi = retrofit.create(StoreApi::class.java)

    private fun parseBundles(response: String, productType: BundleType): Single<List<StoreBundle>> {
        // Throws a JSONException if data, search or edges is missing, which fails the caller's
        // Single because the call happens inside defer.
        val edges = JSONObject(response).getJSONObject("data").getJSONObject("search").getJSONArray("edges")

        val purchasableBundles = mutableListOf<PurchasableBundle>()
        for (i in 0 until edges.length()) {
            val edge = edges.get(i) as JSONObject
            val node = edge.getJSONObject("node").toString()
            // Gson deserializes each node separately, and nodes the filter rejects are dropped
            // before any price lookup.
            val bundle = gson.fromJson(node, PurchasableBundle::class.java)
            if (inAppPurchasableFilter.matches(bundle)) {
                purchasableBundles.add(bundle)
            }
        }

        // Bundles and prices are zipped by position, so prices must come back in the order of
        // purchasableBundles. Zip stops at the shorter side, so with 3 bundles and 2 prices only
        // the first 2 become StoreBundles.
        return purchaseRepository.queryPrices(purchasableBundles)
            .flatMapObservable { Observable.fromIterable(it) }
            .let { Observables.zip(Observable.fromIterable(purchasableBundles), it) }
            .map { it.first.toStoreBundle(it.second, productType) }
            .toList()
    }

    private fun fetchKeywordSuggestions(
        productType: BundleType,
        keyword: String,
        limit: Int,
    ): List<String> {
        val type = when (productType) {
            BundleType.Background -> "BACKGROUNDS"
            BundleType.Sticker -> "STICKERS"
        }
        val response = bundleApi.executeGraphql(SearchUrls.suggestPath(keyword, type, limit))
        return parseSuggestions(response)
    }

    /**
     * defer moves the cache check and the blocking request to subscription time, so each
     * subscriber reads the cache afresh.
     */
    override fun searchBackgrounds(keyword: String): Single<List<StoreBundle>> {
        return Single.defer { loadBackgrounds(keyword) }
    }

    override fun searchStickers(keyword: String): Single<List<StoreBundle>> {
        return Single.defer { loadStickers(keyword) }
    }

    override fun suggestKeywords(
        keyword: String,
        productType: BundleType,
        limit: Int,
    ): Single<List<String>> {
        // fromCallable runs the blocking request on whichever scheduler the caller subscribes on.
        return Single.fromCallable { fetchKeywordSuggestions(productType, keyword, limit) }
    }

    override fun searchBundleSuggestions(keyword: String): Single<List<StickerItem>> {
        // Asks for at most 100 stickers and is the only search here that applies subscribeIoSingle
        // itself.
        return bundleApi.searchStickers(keyword, 100)
            .map { response ->
                response.result.map { sticker ->
                    StickerItem(
                        storeBundleItem = StoreBundleItem(sticker.imageUrl, sticker.thumbUrl),
                        productId = sticker.productId,
                        purchaseMethod = resolvePurchaseMethod(sticker.accessType),
                        id = sticker.id,
                    )
                }
            }
            .subscribeIoSingle()
    }

    private fun loadStickers(keyword: String): Single<List<StoreBundle>> {
        val type = BundleType.Sticker
        // The key pairs the keyword with the type name, so the same keyword is cached separately
        // for stickers and backgrounds. A hit skips both the network and the price queries.
        val cacheKey = SearchCacheKey(keyword, type.name)
        return if (searchBundleCache[cacheKey] != null) {
            Single.just(searchBundleCache[cacheKey])
        } else {
            val initialUrl = SearchUrls.stickerPath(keyword) + SearchUrls.pageSuffix()
            // Only a successful parse and price query fill the cache, so a failed search is tried
            // again next time.
            parseBundles(bundleApi.executeGraphql(initialUrl), type)
                .doOnSuccess { searchBundleCache.put(cacheKey, it) }
        }
    }

    private fun loadBackgrounds(keyword: String): Single<List<StoreBundle>> {
        val type = BundleType.Background
        val cacheKey = SearchCacheKey(keyword, type.name)
        return if (searchBundleCache[cacheKey] != null) {
            Single.just(searchBundleCache[cacheKey])
        } else {
            val initialUrl = SearchUrls.backgroundPath(keyword) + SearchUrls.pageSuffix()
            parseBundles(bundleApi.executeGraphql(initialUrl), type)
                .doOnSuccess { searchBundleCache.put(cacheKey, it) }
        }
    }

    /**
     * Three of the four known keywords, including plain iap, map to Subscription. Matching is
     * exact and case-sensitive.
     */
    private fun resolvePurchaseMethod(accessType: String): PurchaseType {
        return when (accessType) {
            "iap_and_subscription" -> PurchaseType.Subscription
            "iap" -> PurchaseType.Subscription
            "free" -> PurchaseType.Free
            "subscription" -> PurchaseType.Subscription
            else -> {
                // Unknown keywords are reported and treated as free
                logException(
                    DebugException("Unknown PurchaseMethod keyword: $accessType"),
                    Logger.Level.ERROR,
                    null
                )
                PurchaseType.Free
            }
        }
    }
}
