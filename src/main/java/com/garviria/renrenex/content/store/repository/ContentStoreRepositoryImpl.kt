/*
 * Maintains the store's background bundle lists by merging three sources: starter bundles parsed
 * from assets, bundles already on disk with purchase and VIP info, and pages fetched from the
 * store API. Each signal on the refresh subject, and each change of the paged live data, rebuilds
 * the merged cachedBundles list under the instance lock on an IO thread and pushes it through a
 * BehaviorSubject. fetchBundle looks a bundle up in that merged list first, then in the search
 * cache, then on the server. Downloads go through bundleService with a callback that drops the
 * item from the paged list and then fires refresh. Page loading and the purchase lookup block
 * their calling thread.
 */
package com.garviria.renrenex.content.store.repository

import android.util.LruCache
import androidx.lifecycle.MutableLiveData
import bundle.BundleLoader
import com.garviria.renrenex.bundle.model.BundleBase
import com.garviria.renrenex.bundle.model.BundleType
import com.garviria.renrenex.bundle.model.PurchasableBundle
import com.garviria.renrenex.content.store.domain.BundleFilter
import com.garviria.renrenex.purchase.iap.repository.PurchaseRepository
import com.garviria.renrenex.purchase.repository.PurchaseRepository as UserIapRepository
import com.garviria.renrenex.util.LocaleProvider
import com.garviria.util.android.livedata.DataWithLoadMoreInfo
import com.garviria.util.android.livedata.LoadMoreInfo
import com.garviria.util.android.livedata.LoadMoreLiveData
import com.garviria.util.android.livedata.toObservable
import com.garviria.util.debug.recordException
import com.garviria.util.rxutil.Opt
import com.garviria.util.rxutil.ignoreErrors
import com.garviria.util.rxutil.ioObserve
import com.garviria.util.rxutil.subscribeIo
import com.garviria.util.rxutil.subscribeIoObserveMainSingle
import connectivity.NetworkState
import logging.EventLogger
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import app.network2.StoreApi
import app.store.StoreBundle
import java.io.File
import java.util.Comparator
import java.util.concurrent.TimeUnit
import retrofit2.HttpException
import retrofit2.Retrofit

class ContentStoreRepositoryImpl(
        private val bundleService: StickerBundleService,
        private val contentStoreRepository: PurchasableBundleSource,
        private val purchaseRepository: PurchaseRepository,
        private val searchBundleCache: LruCache<SearchCacheKey, List<StoreBundle>>,
        private val userIapRepository: UserIapRepository,
        private val phoneStatusRepository: NetworkState,
        private val inAppPurchasableFilter: BundleFilter,
        private val iLogEvent: EventLogger,
        private val bundleLoader: BundleLoader,
        contentApiRetrofit: Retrofit
) : BackgroundBundleRepository {

    /**
     * The init block reads pagedBundles, so this lazy value is created during construction, once
     * the fields declared above the init block are set.
     */
    private val lazyBundleLiveData =
            lazy { BackgroundBundlePagingLiveData(this) }

    override val pagedBundles: LoadMoreLiveData<StoreBundle>
        get() = lazyBundleLiveData.value

    private val contentApi = contentApiRetrofit.create(StoreApi::class.java)

    /**
     * Holds only the latest merged list, so fetchBundle's firstOrError gets the current list, or
     * waits for the first rebuild if none has run yet.
     */
    private val bundleSubject = BehaviorSubject.create<List<StoreBundle>>()

    /**
     * Paged store items whose productId is not among the downloaded bundles.
     */
    private var loadedBundles: List<StoreBundle> = emptyList()

    // Setting the downloaded bundles also publishes them to the live data
    private var _currentBundles: List<StoreBundle> = emptyList()
        set(value) {
            field = value
            // postValue lets the IO-thread rebuild update the live data; if several values are
            // posted before the main thread runs, only the last is delivered.
            bundles.postValue(value)
        }

    override val downloadedBundles: List<StoreBundle>
        get() = _currentBundles

    /**
     * Built once at construction. It must be declared before cachedBundles, which uses it as its
     * initial value.
     */
    private val starterBundles: List<StoreBundle> = loadStarterBundles()

    /**
     * Until the first rebuild finishes, readers see only the starter bundles.
     */
    override var cachedBundles: List<StoreBundle> = starterBundles
        private set

    override val bundles: MutableLiveData<List<StoreBundle>> = MutableLiveData(mutableListOf())

    /**
     * Each emission triggers a full rebuild of the downloaded, loaded and merged lists.
     */
    private val refresh = PublishSubject.create<kotlin.Unit>()

    /**
     * Orders files newest first, as traced in compareByLastModified.
     */
    private val lastModifiedComparator = Comparator { f1: File, f2: File -> compareByLastModified(f1, f2) }

    /**
     * startWith makes one rebuild run right away. Paged live-data errors are dropped so they
     * cannot end this subscription. _currentBundles is set before loadedBundles because the filter
     * reads it. Example: starters [A], disk [B, C], paged [C, D] gives loaded [D] and cached [A,
     * B, C, D]. Starters are not deduplicated against the other lists.
     */
    init {
        // After the paged bundles are updated, also update the whole bundles list
        (refresh.startWith(Unit).mergeWith(pagedBundles.toObservable().ignoreErrors().map { Unit }))
                .ioObserve()
                .subscribe { synchronized(this) {
                    // Blocks this IO thread for up to the five-second timeout in
                    // fetchBundlesWithPurchases.
                    _currentBundles = fetchBundlesWithPurchases()

                    loadedBundles = pagedBundles.getCurrentItems()
                            ?.filter { item ->
                                !_currentBundles.any { it.productId == item.productId }
                            }
                            ?: emptyList()

                    cachedBundles = starterBundles + _currentBundles + loadedBundles

                    bundleSubject.onNext(cachedBundles)
                } }
    }

    /**
     * Lists are compared with equals, so a rebuild that yields an equal list emits nothing.
     */
    fun observeBundles(): Observable<List<StoreBundle>> {
        return bundleSubject
                .distinctUntilChanged()
    }

    @Synchronized
    private fun removeBundleById(bundleId: String) {
        // An id that is not in the paged list leaves every list unchanged and emits nothing.
        if (loadedBundles.find { bundleId == it.productId } == null) {
            return
        }

        // Use filter to emit a new list instead of removing item directly
        loadedBundles = loadedBundles.filter { bundleId != it.productId }

        // Re-reads the disk so the newly downloaded bundle appears among the downloaded bundles.
        _currentBundles = fetchBundlesWithPurchases()

        cachedBundles = starterBundles + _currentBundles + loadedBundles

        bundleSubject.onNext(cachedBundles)
    }

    /**
     * Offline this does nothing; online it requests the next page, and the page change then
     * triggers a rebuild through the init subscription.
     */
    fun refreshIfOnline() {
        if (!phoneStatusRepository.isConnected()) {
            return
        }
        pagedBundles.loadMore()
    }

    /**
     * Bundles are removed before refresh fires, so the rebuild no longer finds them on disk.
     */
    override fun syncProducts(productIds: List<String>) {
        bundleService.removeBundles(productIds)
        refresh.onNext(kotlin.Unit)
    }

    /**
     * Lookup order: merged list, search cache, then server. A server result that is not a
     * Background bundle gives an empty Opt. Errors from getBundle or queryPrice reach the
     * subscriber.
     */
    override fun fetchBundle(bundleId: String): Single<Opt<StoreBundle>> {
        return bundleSubject
                .firstOrError()
                .flatMap<Opt<StoreBundle>> { allBundles ->
                    val downloadedBundle = allBundles.firstOrNull {
                        it.productId == bundleId
                    }
                    if (downloadedBundle != null) {
                        // fetching downloaded bundle is successful
                        return@flatMap Single.just(Opt(downloadedBundle))
                    }

                    // attempt to fetch from the searched bundle cache
                    val searchBundleVal = searchBundleCache.snapshot().values.flatten()
                    val searchedBundle = searchBundleVal.firstOrNull {
                        it.productId == bundleId
                    }
                    if (searchedBundle != null) {
                        return@flatMap Single.just(Opt(searchedBundle))
                    }

                    // if cache is not found, query from server
                    contentStoreRepository.getBundle(bundleId)
                            .flatMap { bundle ->
                                purchaseRepository.queryPrice(bundle)
                                        .map { price -> bundle.toStoreBundle(price) }
                            }
                            .map { bundle ->
                                if (bundle.productType == BundleType.Background) {
                                    Opt(bundle)
                                } else {
                                    Opt<StoreBundle>()
                                }
                            }
                }
    }

    override fun downloadBundle(bundle: StoreBundle, valueLiveData: MutableLiveData<Int>?)
            : Single<BundleBase> {
        // Re-fetches the full purchasable bundle by id, because the download needs more than the
        // StoreBundle holds.
        return contentStoreRepository.getBundle(bundle.productId)
                .flatMap { downloadPurchasedBundle(it, valueLiveData) }
    }

    override fun downloadPurchasedBundle(
            bundle: PurchasableBundle,
            progressLiveData: MutableLiveData<Int>?
    ): Single<BundleBase> {
        // Progress is reset to 0 before the download. RxJava routes an exception thrown inside
        // create to onError.
        return Single
                .create<BundleBase> { emitter ->
                    progressLiveData?.postValue(0)
                    val callback = BundleDownloadCallback(progressLiveData, bundle)
                    val bundleBase = bundleService.downloadWithCallback(bundle, callback)
                    emitter.onSuccess(bundleBase)
                }
                .subscribeIoObserveMainSingle()
    }

    /**
     * Uses offset paging. With limit 20 and offset 40, a totalCount of 55 gives a next offset of
     * 60, which is not below 55, so LoadMoreInfo.default is used. A totalCount of 100 gives
     * LoadMoreInfo(true, "60"). The check uses offset plus limit, not the number of items
     * returned.
     */
    override fun loadBundlePage(limit: Int, offset: Long): DataWithLoadMoreInfo<StoreBundle> {
        val response = contentApi.getBackgroundBundles(
                LocaleProvider.currentLocale(),
                limit,
                offset
        ).execute()
        if (!response.isSuccessful) {
            throw HttpException(response)
        }
        // A successful response with no body ends paging with an empty page.
        val bundleApiInfo = response.body() ?: return DataWithLoadMoreInfo.emptyNoMore()
        val nextOffset = offset + limit
        val loadMoreInfo = if (nextOffset >= bundleApiInfo.totalCount) {
            LoadMoreInfo.default
        } else {
            LoadMoreInfo(true, nextOffset.toString())
        }
        // Map and fill in real time prices, if available
        val bundlesWithFilter =
                bundleApiInfo.items.filter { inAppPurchasableFilter.matches(it) }

        // Blocks until prices for the filtered items arrive.
        val priceBundles = purchaseRepository.queryPrices(bundlesWithFilter).blockingGet()
        // Passed to fromResponses so items already on disk can be told apart from items not yet
        // downloaded.
        val currentProductIds = _currentBundles.map { it.productId }.toSet()

        val mappedBundles: List<StoreBundle> = bundlesWithFilter.fromResponses(
                currentProductIds,
                priceBundles,
                BundleType.Background
        )
        return DataWithLoadMoreInfo(mappedBundles, loadMoreInfo)
    }

    /**
     * A path that fails to load is recorded and skipped, so the result can hold zero, one or two
     * bundles.
     */
    private fun loadStarterBundles(): List<StoreBundle> {
        val paths = listOf(
                "assets://backgrounds/com.garviria.RenreNex.Background.startercolor",
                "assets://backgrounds/com.garviria.RenreNex.Background.starterbgpattern"
        )
        val parsedBundles = mutableListOf<StoreBundle>()
        for (path in paths) {
            try {
                parsedBundles.add(
                        bundleLoader.loadBackgroundBundle(path).toStoreBundle(targetProductType = BundleType.Background)
                )
            } catch (e: Exception) {
                recordException(e)
            }
        }
        return parsedBundles
    }

    /**
     * Zips the first purchase list with the VIP status and passes !isVip and the purchases to
     * loadBundles. If either query fails or takes longer than five seconds, loadBundles is called
     * with false and no purchases. blockingGet holds the caller until one of these paths finishes.
     */
    private fun fetchBundlesWithPurchases(): List<StoreBundle> {
        val fetchBundlesWithPurchases = userIapRepository
                .purchasedItemsChanges
                .firstOrError()
                .subscribeIo()
                .zipWith(
                        userIapRepository.queryVipStatus().subscribeIo(),
                        BiFunction<List<String>, Boolean, List<BundleBase>> { purchases, isVip ->
                            bundleService.loadBundles(
                                    lastModifiedComparator,
                                    !isVip,
                                    purchases
                            )
                        }
                ).timeout(5000, TimeUnit.MILLISECONDS)
                .onErrorReturn {
                    // Fall back to an empty purchase list when the query fails or times out
                    bundleService.loadBundles(
                            lastModifiedComparator,
                            false,
                            listOf()
                    )
                }
                .blockingGet()
        return fetchBundlesWithPurchases.toStoreBundles(productType = BundleType.Background)
    }

    private fun compareByLastModified(f1: File, f2: File): Int {
        val leftModifiedDate = f1.lastModified()
        val rightModifiedDate = f2.lastModified()
        // The arguments are swapped to sort newest first. If f1 was modified at 100 and f2 at 200,
        // 200.compareTo(100) is 1, so f2 sorts ahead of f1.
        return rightModifiedDate.compareTo(leftModifiedDate)
    }

    /**
     * On download complete:
     * 1. remove item from load more bundles, then update the bundle lists and live data.
     * 2. emit event to refresh paged bundles
     */
    private inner class BundleDownloadCallback(
            private val valueLiveData: MutableLiveData<Int>?,
            private val bundle: PurchasableBundle
    ) : StickerBundleRepository.DownloadProgressListener {

        override fun onProgress(progress: Int) {
            // Posts from the download thread; a null live data skips progress reporting.
            valueLiveData?.postValue(progress)
        }

        override fun onComplete() {
            // The removal runs on an IO thread and takes the instance lock. refresh fires only
            // after it completes, and any error goes to the event logger instead of the refresh.
            Completable.fromCallable {
                removeBundleById(bundle.productId)
                bundles.postValue(_currentBundles)
            }
                    .ioObserve()
                    .subscribe({
                        refresh.onNext(kotlin.Unit)
                    }, iLogEvent::sendException)
        }
    }
}
