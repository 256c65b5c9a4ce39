/*
 * Exposes background bundles from the content store to the background picker. getBundles reads
 * only the already cached bundles and turns their tiled images into picker items. observeBundles
 * combines live bundle changes with subscription status to work out what each bundle offers the
 * user. refresh forwards to the store's online-only refresh.
 */
package com.garviria.renrenex.store

import app.store.PurchaseType
import app.store.StoreBundleItem
import app.store.TiledImageItem
import app.tools.BundleRepository
import background.BackgroundBundle
import background.BackgroundPickerItem
import com.garviria.renrenex.content.store.repository.ContentStoreRepositoryImpl
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.rxkotlin.Observables

class EltaNixImpl(
    private val bundleRepository: ContentStoreRepositoryImpl,
    private val userIapRepository: PurchaseRepository
) : BundleRepository {

    /**
     * Never fetches anything; an unknown or not yet cached id gives an empty list.
     */
    private fun findBundleItems(bundleId: String): List<StoreBundleItem> {
        return bundleRepository.cachedBundles
            .find { isSameBundle(bundleId, it.productId) }
            ?.items
            .orEmpty()
    }

    // Ids match whether or not they carry the ".bundle" suffix.
    private fun isSameBundle(bundleId: String, otherBundleId: String): Boolean {
        // For example, "glitter.bundle" and "glitter" count as the same bundle.
        return bundleId.removeSuffix(".bundle") == otherBundleId.removeSuffix(".bundle")
    }

    /**
     * Non-tiled items are dropped. Each item keeps the bundleId as passed in, suffix included, not
     * the product id that matched.
     */
    override fun getBundles(bundleId: String): Single<List<BackgroundPickerItem>> {
        return Observable
            .fromIterable(findBundleItems(bundleId))
            .filter { it is TiledImageItem }
            .map { it as TiledImageItem }
            .map {
                BackgroundPickerItem(
                    background = Background(it.imageUrl, it.isTile),
                    thumbnailUri = it.thumbnailUrl,
                    bundleId = bundleId
                )
            }
            .toList()
    }

    override fun observeBundles(): Observable<List<BackgroundBundle>> {
        // Emits only once both sources have emitted, then again each time either one changes.
        return Observables.combineLatest(
            bundleRepository.observeBundles(),
            userIapRepository.subscriptionChanges
        )
            .map { (bundles, isVip) ->
                bundles.map {
                    BackgroundBundle(
                        bundleId = it.productId,
                        isFree = it.isFree,
                        isDownloaded = it.isInstalled,
                        canDownloadAsVipUser = isVip && (it.purchaseMethod != PurchaseType.Purchase),
                        getBySubscription = it.isSubscribable,
                        getByPurchase = it.isPurchasable,
                        thumbnailUri = it.thumbnailUrl,
                    )
                }
            }
    }

    override fun refresh() {
        bundleRepository.refreshIfOnline()
    }
}
