/*
 * Serves the sticker store: bundles shipped in the app's assets, installed bundles, the
 * recent-sticker bundle, paged store listings and single-bundle lookups. The constructor reads the
 * asset stickers synchronously to seed the purchasable list, then wires up the owned-bundles and
 * recent-stickers LiveData. Downloads go through StickerBundleService, and each install or removal
 * then refreshes the owned-bundles LiveData through storageListener. A lookup by product id
 * searches the local lists and the search cache before asking the store, while paging and
 * downloading block their calling thread on network I/O.
 */
package com.garviria.renrenex.content.store.repository

import android.content.Context
import android.util.LruCache
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.garviria.renrenex.bundle.model.BundleBase
import com.garviria.renrenex.bundle.model.BundleItem
import com.garviria.renrenex.bundle.model.Bundle2
import com.garviria.renrenex.bundle.model.PurchasableBundle
import com.garviria.renrenex.bundle.model.BundleType
import com.garviria.renrenex.content.store.domain.BundleFilter
import com.garviria.renrenex.purchase.iap.repository.PurchaseRepository
import com.garviria.renrenex.purchase.repository.PurchaseRepository as UserIapRepository
import com.garviria.util.android.livedata.DataWithLoadMoreInfo
import com.garviria.util.android.livedata.LoadMoreInfo
import com.garviria.util.android.livedata.LoadMoreLiveData
import com.garviria.util.android.livedata.toObservable
import com.garviria.util.rxutil.Opt
import com.garviria.util.ActivityHelper
import com.garviria.util.debug.logThrowable
import com.garviria.renrenex.util.LocaleProvider
import bundle.BundleLoader
import app.store.StoreBundle
import app.store.StoreBundleItem
import app.network2.StoreApi
import logging.EventLogger
import res.R
import io.reactivex.Single
import io.reactivex.SingleEmitter
import net.lingala.zip4j.exception.ZipException
import retrofit2.HttpException
import retrofit2.Retrofit
import java.io.IOException

class StickerBundleRepositoryImpl(
    private val context: Context,
    private val eventLogger: EventLogger,
    private val recentStickerBundleManager: RecentStickerBundleManager,
    private val bundleService: StickerBundleService,
    private val purchaseRepository: PurchaseRepository,
    private val contentStoreRepository: PurchasableBundleSource,
    private val searchBundleCache: LruCache<SearchCacheKey, List<StoreBundle>>,
    private val inAppPurchasableFilter: BundleFilter,
    private val bundleLoader: BundleLoader,
    userIapRepository: UserIapRepository,
    contentApiRetrofit: Retrofit,
) : StickerBundleRepository {
    private val purchasableBundleData: MutableLiveData<List<StoreBundle>>
    private val ownedBundleData: MutableLiveData<List<StoreBundle>>
    private val recentStickerBundleLiveData: RecentStickerBundleLiveData
    private val storageListener: Refreshable

    private val contentApi = contentApiRetrofit.create(StoreApi::class.java)

    init {
        // Reads asset folders on the constructing thread, so creating this repository costs one
        // pass over the bundled sticker assets.
        val localBundle = loadAssetStickers()
        // Starts out holding only the asset bundles. No other setter of this LiveData appears
        // here.
        purchasableBundleData = MutableLiveData(localBundle)
        ownedBundleData = OwnedBundlesLiveData(bundleService, userIapRepository)
        recentStickerBundleLiveData = RecentStickerBundleLiveData(recentStickerBundleManager)
        // This must stay after ownedBundleData is assigned, because the ownedBundles getter returns
        // that field. The cast throws ClassCastException if the owned-bundles LiveData does not
        // implement Refreshable.
        storageListener = ownedBundles as Refreshable
    }

    override val ownedBundles: MutableLiveData<List<StoreBundle>>
        get() = ownedBundleData

    /**
     * Deletes the folders and installed flags first, then drops the recent stickers taken from
     * those bundles, and only then reloads the owned list, so the reload already sees the
     * deletions.
     */
    override fun removeBundles(productIds: List<String>) {
        bundleService.removeBundles(productIds)
        saveRecentProductIds(productIds)
        storageListener.refresh()
    }

    /**
     * A snapshot of the value at the moment the getter runs, not of any later update.
     */
    override val availableBundles: Single<List<StoreBundle>>
        get() = Single.just(purchasableBundles.value)

    /**
     * Completes with the first value delivered by the owned-bundles LiveData converted to an
     * Observable.
     */
    override val installedBundles: Single<List<StoreBundle>>
        get() = ownedBundles.toObservable().firstOrError()

    override val purchasableBundles: MutableLiveData<List<StoreBundle>>
        get() = purchasableBundleData

    override val selectedBundle: LiveData<StoreBundle?>
        get() = getRecentStickerBundles()

    /**
     * Resolves the product id through the store source first, because ensureDownloaded needs a
     * PurchasableBundle to download.
     */
    override fun downloadBundle2(
        bundle: StoreBundle,
        progressLiveData: MutableLiveData<Int>?
    ): Single<BundleBase> =
        getPurchasableBundle(bundle.productId)
            .flatMap { getInstalledBundle(it, progressLiveData) }

    override fun getInstalledBundle(
        bundle: BundleBase,
        progressLiveData: MutableLiveData<Int>?
    ): Single<BundleBase> = Single.create { emitter: SingleEmitter<BundleBase> ->
        progressLiveData?.postValue(0)
        // Blocks the subscribing thread. An exception thrown here ends the Single with onError,
        // and the refresh below is then skipped.
        val resultStickerBundle = ensureDownloaded(bundle, DownloadProgressListener(progressLiveData))
        emitter.onSuccess(resultStickerBundle)
        // Runs after onSuccess, so subscribers receive the bundle before the owned list reloads.
        storageListener.refresh()
    }

    override fun markItemsUsed(usedItems: List<StoreBundleItem>) {
        // Store items are turned into sticker BundleItems keyed by image URL, which is what the
        // recent list deduplicates on.
        val list = usedItems.map { BundleItem.fromSticker(it.imageUrl, it.thumbnailUrl) }
        recentStickerBundleManager.recordUsedItems(list)
    }

    private fun getRecentStickerBundles(): RecentStickerBundleLiveData {
        return recentStickerBundleLiveData
    }

    /**
     * Created on first use; every caller of bundleLiveData shares this one pager.
     */
    private val lazyBundleFactory: Lazy<StickerBundleListLiveData> = lazy {
        StickerBundleListLiveData(this)
    }

    override val bundleLiveData: LoadMoreLiveData<StoreBundle>
        get() = lazyBundleFactory.value

    /**
     * Wraps the current recent-sticker bundle, which may be absent, without any network call.
     */
    override fun fetchFeaturedBundles(): Single<Opt<StoreBundle>> =
        Single.just(Opt(getRecentStickerBundles().value))

    override fun fetchBundle(productId: String): Single<Opt<StoreBundle>> {
        val purchasableList = Opt(purchasableBundles.value)
        val copiedList = Opt(ownedBundles.value)
        val pagerList = Opt(bundleLiveData.value)
        // The single recent bundle is wrapped as a one-element list, so it can be searched like
        // the other sources.
        val recentList = Opt(Opt(getRecentStickerBundles().value).value?.let { listOf(it) })

        val purchasableBundle = Opt(purchasableList.value?.firstOrNull { it.productId == productId })
        val copiedBundle = Opt(copiedList.value?.firstOrNull { it.productId == productId })
        val pagerBundle = Opt(pagerList.value?.firstOrNull { it.productId == productId })
        val recentBundle = Opt(recentList.value?.firstOrNull { it.productId == productId })

        // snapshot copies the cache entries, so the scan does not change the cache's LRU order.
        // All cached search results are flattened and searched together.
        val bundleListBySearch = Opt(
            searchBundleCache.snapshot()
                .map { it.value }
                .flatten()
                .firstOrNull { it.productId == productId }
        )

        // Prefer bundles already held locally; fall back to the store otherwise
        val bundleOpt = recentBundle
            .orElse(purchasableBundle)
            .orElse(copiedBundle)
            .orElse(pagerBundle)
            .orElse(bundleListBySearch)

        return if (bundleOpt.isPresent()) {
            Single.just(bundleOpt)
        } else {
            // Only when no local source holds the id: the bundle is fetched, priced and converted,
            // and a result that is not a sticker bundle becomes an empty Opt instead of an error.
            contentStoreRepository.getBundle(productId)
                .flatMap { bundle ->
                    purchaseRepository.queryPrice(bundle)
                        .map { price -> bundle.toStoreBundle(price) }
                }
                .map { if (it.productType == BundleType.Sticker) Opt(it) else Opt<StoreBundle>() }
        }
    }

    @Throws(IOException::class)
    override fun getBundlePage(limit: Int, offset: Long): DataWithLoadMoreInfo<StoreBundle> {
        // execute is Retrofit's synchronous call, so this method blocks its thread for the
        // request.
        val query = contentApi.getStickerBundles(
            LocaleProvider.getLanguage(),
            limit,
            offset
        ).execute()
        if (!query.isSuccessful) {
            throw HttpException(query)
        }
        // A successful response with no body is treated as the end of the list.
        val response = query.body() ?: return DataWithLoadMoreInfo.emptyNoMore()

        // The cursor is the next offset. With limit 20 and offset 40, a totalCount of 55 gives 60,
        // which is at least 55, so LoadMoreInfo.default is used. A totalCount of 100 gives a next
        // page with endCursor "60".
        val loadMoreInfo = (offset + limit).let {
            if (it >= response.totalCount)
                LoadMoreInfo.default
            else LoadMoreInfo(
                hasNextPage = true,
                endCursor = it.toString()
            )
        }

        // Only bundles that pass the in-app filter are priced and returned, so a page can hold
        // fewer than limit items.
        val responseBundles = response.items
            .filter(inAppPurchasableFilter::matches)
        val purchaseProductIds = purchaseRepository.queryPrices(responseBundles).blockingGet()
        // Blocks on the first owned-bundles value, whose product ids mark the page's bundles as
        // installed.
        val installedProductIds = installedBundles.blockingGet()

        val bundles = responseBundles.fromResponses(
            installedProductIds.map { it.productId }.toSet(),
            purchaseProductIds,
            BundleType.Sticker
        )
        return DataWithLoadMoreInfo(bundles, loadMoreInfo)
    }

    private fun getPurchasableBundle(productId: String): Single<PurchasableBundle> {
        return contentStoreRepository.getBundle(productId)
    }

    private fun loadAssetStickers(): ArrayList<StoreBundle> {
        val bundles = arrayListOf<StoreBundle>()
        try {
            val assetManager = context.assets
            // list returns the folder names directly under the assets' stickers directory. Each
            // name is loaded as its own bundle.
            assetManager.list("stickers")?.forEach { fileFolder ->
                try {
                    val bundle2 = bundleLoader.loadStickerBundle("assets://stickers/$fileFolder")
                    with(bundle2) {
                        // For this one product, when its localized strings map lacks the current
                        // language, the free label text is added to that map in place. Other
                        // bundles are left unchanged.
                        if (productId
                                .equals("com.garviria.RenreNex.piccollagestarter2019", ignoreCase = true)
                            && getLocalizedStrings() is MutableMap<*, *>
                        ) {
                            @Suppress("UNCHECKED_CAST")
                            val purchaseMap = getLocalizedStrings() as MutableMap<String, String>?
                            if (!purchaseMap!!.containsKey(ActivityHelper.getLanguageCode())) {
                                purchaseMap[ActivityHelper.getLanguageCode()] =
                                    context.resources.getString(R.string.bundle_free)
                            }
                        }
                    }
                    bundles.add(bundle2.toStoreBundle(targetProductType = BundleType.Sticker));
                } catch (e: Throwable) {
                    logThrowable(e)
                }
            }
        } catch (e: IOException) {
            // Listing the assets failed. Whatever was gathered so far is returned, possibly
            // nothing.
            return bundles
        }

        return bundles
    }

    @Throws(IOException::class, InterruptedException::class, ZipException::class)
    private fun ensureDownloaded(
        bundle: BundleBase,
        downloadListener: StickerBundleRepository.DownloadProgressListener
    ): Bundle2 {
        // A Bundle2 is already installed locally and is returned as is. A PurchasableBundle is
        // downloaded and unpacked, blocking. Any other type is rejected.
        return when (bundle) {
            is Bundle2 -> bundle
            is PurchasableBundle -> bundleService.downloadBundle(bundle, downloadListener)
            else -> throw IllegalArgumentException("bundle object is invalid : $bundle")
        }
    }

    /**
     * A null LiveData means progress is discarded. onComplete does nothing because getInstalledBundle
     * emits the result itself.
     */
    class DownloadProgressListener(
        private val progressLiveData: MutableLiveData<Int>?
    ) : StickerBundleRepository.DownloadProgressListener {
        override fun onComplete() {
        }

        override fun onProgress(progress: Int) {
            // postValue may be called from the download thread. Values posted faster than the main
            // thread runs are coalesced, so only the latest percentage is delivered.
            progressLiveData?.postValue(progress)
        }
    }

    /**
     * Delegates to the recent-sticker manager, which drops every stored sticker whose source URL
     * contains a removed product id as a path segment.
     */
    private fun saveRecentProductIds(productIds: List<String>) {
        recentStickerBundleManager.removeBundles(productIds)
    }
}
