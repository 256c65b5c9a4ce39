/*
 * Feeds a bundle preview screen a list of UI models, loaded by a path picked once at construction
 * from the BundleListScope. Each loader writes a raw StoreBundle list into bundlesResult. That
 * list is combined with installed bundles, VIP state and purchase history, network entries are
 * swapped for installed copies by productId, and the result is mapped to UI models exposed as
 * items. The Rx-based loaders toggle loadingState around their subscription, and on error they set
 * loadFailed and log the exception. Their subscriptions share one CompositeDisposable, which is
 * cleared in onCleared.
 */
package com.garviria.renrenex.content.store.domain.preview

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map

import app.store.BundleUiModel
import app.store.CtaStatus
import app.store.StoreBundle

import com.garviria.renrenex.content.store.domain.BundleListScope
import com.garviria.renrenex.content.store.domain.StoreBundleMapper
import com.garviria.renrenex.content.store.repository.BackgroundBundleRepository
import com.garviria.renrenex.content.store.repository.TagBundleRepository
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.util.android.livedata.combineLatest
import com.garviria.util.rxutil.Opt

import connectivity.NetworkState

import logging.EventLogger

import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.disposables.CompositeDisposable

class BundlePreviewViewModel(
    private val backgroundBundleRepository: BackgroundBundleRepository,
    phoneStatusRepository: NetworkState,
    private val categoryRepository: TagBundleRepository,
    private val previewUseCase: BundleListScope,
    initialBundleId: String?,
    initialBundleIds: List<String>?,
    private val eventLogger: EventLogger,
    userIapRepository: PurchaseRepository,
    private val isFromRecommended: Boolean
) : BasePreviewViewModel(phoneStatusRepository, userIapRepository) {

    var selectedBundleId: String? = null

    private val disposable = CompositeDisposable()
    /**
     * Starts false and is only set to true, by the error paths of loadBundlesByIds and loadBundle.
     */
    val loadFailed: MutableLiveData<Boolean> = MutableLiveData(false)
    private val installedBundles: LiveData<List<StoreBundle>> = backgroundBundleRepository.bundles
    private val bundleSelection = backgroundBundleRepository.pagedBundles
    private val vipState = userIapRepository.isVip
    private val purchaseHistory = userIapRepository.purchasedItems
    private val bundlesResult = MutableLiveData<List<StoreBundle>>()
    /**
     * networkBundles is force-unwrapped, so this mapping relies on bundlesResult already holding a
     * list whenever it runs.
     */
    private val displayBundles = bundlesResult.combineLatest(
        installedBundles,
        vipState,
        purchaseHistory
    ).map { (networkBundles, installed, isVip, history) ->
        when (previewUseCase) {
            BundleListScope.ContentCategory,
            BundleListScope.AllBundles,
            BundleListScope.SearchedBundles,
            BundleListScope.MyItem,
            BundleListScope.SingleBundle,
            BundleListScope.BackgroundPickerSearch -> mergeInstalledBundles(
                networkBundles = networkBundles!!,
                installedBundles = installed,
                purchaseHistory = history,
                isVip = isVip
            )
            // Once any merged entry is Installed or Owned, the previous emission of items (this
            // same LiveData) is returned, so the list freezes. Example: the first emission has
            // nothing installed and shows list A; after an install, the new list contains an
            // Installed entry, so A is emitted again. When there is no previous value, the fresh
            // list is used.
            BundleListScope.BackgroundPicker -> {
                val installedAndStore = mergeInstalledBundles(
                    networkBundles = networkBundles!!,
                    installedBundles = installed,
                    purchaseHistory = history,
                    isVip = isVip
                )
                val isInstalledOrOwed = installedAndStore.any {
                    it.ctaStatus == CtaStatus.Installed || it.ctaStatus == CtaStatus.Owned
                }
                // Once a bundle is installed or owned, keep showing the current list.
                if (isInstalledOrOwed) this.items.value ?: installedAndStore
                else installedAndStore
            }
        }
    }

    init {
        // Loading starts during construction; requireNotNull throws when the id or id list needed
        // by the chosen scope is null.
        when (previewUseCase) {
            BundleListScope.BackgroundPicker,
            BundleListScope.SearchedBundles,
            BundleListScope.ContentCategory,
            BundleListScope.BackgroundPickerSearch -> {
                loadBundlesByIds(requireNotNull(initialBundleIds))
            }
            BundleListScope.AllBundles -> {
                loadAllBundles()
            }
            BundleListScope.MyItem -> {
                // MyItem stores initialBundleId as the search keyword, then shows cached and
                // installed bundles.
                searchKeyword.postValue(requireNotNull(initialBundleId))
                loadInstalledAndStore()
            }
            BundleListScope.SingleBundle -> loadBundle(requireNotNull(initialBundleId))
        }
    }

    override val items: LiveData<List<BundleUiModel>>
        get() = displayBundles

    private fun mergeInstalledBundles(
        networkBundles: List<StoreBundle>,
        installedBundles: List<StoreBundle>,
        purchaseHistory: List<String>,
        isVip: Boolean
    ): List<BundleUiModel> {
        // Order follows networkBundles, and installed bundles absent from it are dropped. Example:
        // network [a, b] with installed [b'] gives [a, b'].
        val installedIdMap = installedBundles.associateBy { it.productId }
        val merged = buildList {
            addAll(
                networkBundles.map { storeBundle ->
                    installedIdMap[storeBundle.productId] ?: storeBundle
                }
            )
        }
        return StoreBundleMapper.toBundleItems(
            bundles = merged,
            purchasedProducts = purchaseHistory,
            isVipUser = isVip
        )
    }

    /**
     * Combines the sticker and background bundle lists from [categoryRepository].
     * Returns null unless the preview was opened from recommended.
     */
    private fun loadStoreBundles(): Single<List<StoreBundle>>? {
        // zip waits for both requests, and either failing fails the whole load. The null result
        // makes loadBundlesByIds fall back to fetching every id individually.
        return if (isFromRecommended) {
            Single.zip(
                categoryRepository.getAllBundles(),
                categoryRepository.getFeaturedBundles(),
                BiFunction(::combineBundleLists)
            )
        } else null
    }

    private fun combineBundleLists(
        stickerBundles: List<StoreBundle>,
        backgroundBundles: List<StoreBundle>
    ): List<StoreBundle> {
        // Plain concatenation in zip order (getAllBundles results first); duplicate productIds are
        // kept.
        return stickerBundles + backgroundBundles
    }

    private fun loadAllBundles() {
        // Reads a one-time snapshot of the LiveData values, which may still be null (hence Opt); a
        // null phoneStatus counts as false.
        val bundles = StoreBundleMapper.collectBundles(
            Opt(backgroundBundleRepository.cachedBundles),
            Opt(installedBundles.value),
            Opt(bundleSelection.value),
            phoneStatus.value == true
        )
        bundlesResult.value = bundles
    }

    private fun loadBundlesByIds(bundleIds: List<String>) {
        // Example: ids [a, b, c] with a recommended list holding a and c gives one fetch, for b.
        // If that fetch returns an empty Opt, the result is [a, c]. zip keeps the order of
        // bundleIds.
        val storeBundleRequest = loadStoreBundles() ?: Single.just(emptyList())
        disposable.add(storeBundleRequest.flatMap { useCaseBundles ->
            val networkBundleIdMap = useCaseBundles.associateBy { it.productId }
            val singleList = bundleIds.map { bundleId ->
                networkBundleIdMap[bundleId]?.let { storeBundle ->
                    Single.just(Opt(storeBundle))
                } ?: backgroundBundleRepository.fetchBundle(bundleId)
            }
            Single.zip(singleList) { result ->
                result.filterIsInstance<Opt<StoreBundle>>()
                    .filter { bundleOpt -> bundleOpt.isPresent() }
            }
        }.doOnSubscribe {
            // doFinally clears the flag after success, error or disposal.
            loadingState.value = true
        }.doFinally {
            loadingState.value = false
        }.subscribe(
            { collections ->
                val collection = collections.map { it.valueOrNull!! }
                // Every Opt here passed the isPresent filter, so each unwrap yields a bundle.
                bundlesResult.value = collection
            },
            {
                loadFailed.value = true
                eventLogger.logException(it)
            }
        ))
    }

    fun refreshIfVip() {
        // Only the phoneStatus flag gates paging; VIP state is not consulted here.
        if (phoneStatus.value != true) {
            return
        }
        bundleSelection.loadMore()
    }

    private fun loadInstalledAndStore() {
        // Cached bundles come first, then installed ones, with no de-duplication; the later merge
        // swaps entries by productId but keeps duplicates.
        val collection = backgroundBundleRepository.cachedBundles + (installedBundles.value ?: emptyList())
        bundlesResult.value = collection
    }

    private fun loadBundle(bundleId: String) {
        disposable.add(backgroundBundleRepository.fetchBundle(bundleId)
            .retry(3)
            .doOnSubscribe {
                loadingState.value = true
            }.doFinally {
                loadingState.value = false
            }.subscribe(
                {
                    // The first branch handles a present bundle. The second, for an absent one,
                    // reports a failure with the id.
                    it.fold({ bundle ->
                        bundlesResult.value = listOf(bundle)
                    }, {
                        loadFailed.value = true
                        eventLogger.logException(
                            IllegalStateException(
                                "can not find bundle with " +
                                    "this background bundle id: $bundleId"
                            )
                        )
                    })
                },
                {
                    loadFailed.value = true
                    eventLogger.logException(it)
                }
            ))
    }

    override fun onCleared() {
        // Disposes the pending loads so their callbacks no longer write to the LiveData fields.
        disposable.clear()
    }
}
