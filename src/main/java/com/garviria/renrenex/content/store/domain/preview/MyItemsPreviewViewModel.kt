/*
 * Loads sticker and background bundles once, at construction, and exposes them as UI models for
 * the base class's search. loadBundles zips five sources, keeps the groups the allow flags permit,
 * filters by searchTerm and posts the result to bundles. The VIP flag and the purchased ids are
 * combined with bundles and mapped through PreviewItemsMapper into items. The init block puts
 * initialBundleId into searchKeyword, so the base class selects the bundle whose title equals that
 * value.
 */
package com.garviria.renrenex.content.store.domain.preview

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import app.store.BundleUiModel
import app.store.StoreBundle
import com.garviria.renrenex.content.store.domain.StoreBundleMapper
import com.garviria.renrenex.content.store.repository.BackgroundBundleRepository
import com.garviria.renrenex.content.store.repository.BundleRepository
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.util.android.livedata.combineLatest
import com.garviria.util.rxutil.Opt
import com.garviria.util.rxutil.subscribeIoSingle
import connectivity.NetworkState
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Singles
import io.reactivex.rxkotlin.addTo

class MyItemsPreviewViewModel(
    private val backgroundRepository: BackgroundBundleRepository,
    private val stickerRepository: BundleRepository,
    private val initialBundleId: String,
    private val allowSticker: Boolean,
    private val allowRecentStickers: Boolean,
    private val allowBackground: Boolean,
    private val searchTerm: String?,
    phoneStatusRepository: NetworkState,
    userIapRepository: PurchaseRepository,
) : BasePreviewViewModel(phoneStatusRepository, userIapRepository) {

    private val isPro = userIapRepository.isVip

    private val ownedProductIds = userIapRepository.purchasedItems

    private val bundles = MutableLiveData<List<StoreBundle>>()

    private val previewItems =
        bundles.combineLatest(isPro, ownedProductIds).map(PreviewItemsMapper())

    override val items: LiveData<List<BundleUiModel>>
        get() = previewItems

    private val loadDisposables = CompositeDisposable()

    init {
        loadBundles()
        // Set after loadBundles; the base class compares this value with bundle titles.
        searchKeyword.value = initialBundleId
    }

    override fun onCleared() {
        loadDisposables.clear()
    }

    @Suppress("LocalVariableName")
    private fun mergeBundles(
        recentS: List<StoreBundle>,
        buildInS: List<StoreBundle>,
        installedS: List<StoreBundle>,
        buildInB: List<StoreBundle>,
        installedB: List<StoreBundle>,
    ): List<StoreBundle> {
        // Each list is passed only when its flag allows it, and recent stickers need both
        // allowRecentStickers and allowSticker. The order is recent, built-in stickers, installed
        // stickers, built-in backgrounds, installed backgrounds.
        return StoreBundleMapper.collectStickers(
            Opt.ofIf(allowRecentStickers && allowSticker, recentS),
            Opt.ofIf(allowSticker, buildInS),
            Opt.ofIf(allowSticker, installedS),
            Opt.ofIf(allowBackground, buildInB),
            Opt.ofIf(allowBackground, installedB)
        )
    }

    private fun loadBundles() {
        // Single.just takes the repository values when loadBundles runs, not when the chain is
        // subscribed.
        val backgrounds = Single.just(backgroundRepository.cachedBundles)
        val installedBackgrounds = Single.just(backgroundRepository.downloadedBundles)
        val stickers = stickerRepository.availableBundles
        val installedStickers = stickerRepository.installedBundles

        // A present featured bundle becomes a one-item list, and an absent one an empty list.
        val recentStickers = stickerRepository.fetchFeaturedBundles()
            .map { optBundle ->
                optBundle.fold(
                    { listOf(it) },
                    { emptyList() }
                )
            }

        // The zip is built at subscription and emits only once all five sources succeed; any
        // failure reaches the error handler.
        Single.defer {
            Singles.zip(
                recentStickers,
                stickers,
                installedStickers,
                backgrounds,
                installedBackgrounds,
                BundleCombiner()
            )
        }
            .subscribeIoSingle()
            .map { bundles ->
                if (searchTerm == null) bundles

                else bundles.filter { it.title.contains(searchTerm, ignoreCase = true) }
            }
            .subscribe({ bundles.postValue(it) }, { bundles.postValue(emptyList()) })
            .addTo(loadDisposables)
    }


    /**
     * Inner, so it can call mergeBundles and through it read the allow flags.
     */
    private inner class BundleCombiner :
        (List<StoreBundle>, List<StoreBundle>, List<StoreBundle>, List<StoreBundle>, List<StoreBundle>) -> List<StoreBundle> {
        override fun invoke(
            recentS: List<StoreBundle>,
            buildInS: List<StoreBundle>,
            installedS: List<StoreBundle>,
            buildInB: List<StoreBundle>,
            installedB: List<StoreBundle>,
        ): List<StoreBundle> = mergeBundles(recentS, buildInS, installedS, buildInB, installedB)
    }

    private class PreviewItemsMapper :
        Function1<Triple<List<StoreBundle>?, Boolean, List<String>>, List<BundleUiModel>> {

        /**
         * Destructures the combined bundles, VIP flag and purchased ids; the bundle list is
         * asserted non-null.
         */
        override fun invoke(q: Triple<List<StoreBundle>?, Boolean, List<String>>): List<BundleUiModel> {
            val (list, isPro, ownedProductIds) = q
            return StoreBundleMapper.toBundleItems(list!!, ownedProductIds, isPro)
        }
    }

}
