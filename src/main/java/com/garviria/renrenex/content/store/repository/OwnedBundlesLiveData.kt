/*
 * Loads the installed sticker bundles using the user's purchases and VIP status, and posts them as
 * LiveData. A load runs whenever the LiveData becomes active and on each refresh(). If the lookups
 * fail or take over five seconds, the bundles are loaded with no purchases instead.
 */
package com.garviria.renrenex.content.store.repository

import androidx.lifecycle.MutableLiveData
import app.store.StoreBundle
import com.garviria.renrenex.bundle.model.BundleType
import com.garviria.renrenex.bundle.model.PurchasableBundle
import com.garviria.renrenex.purchase.repository.PurchaseRepository as UserIapRepository
import com.garviria.util.rxutil.subscribeIoSingle
import io.reactivex.Single
import java.util.concurrent.TimeUnit

internal class OwnedBundlesLiveData(
    private val bundleService: StickerBundleService,
    private val userIapRepository: UserIapRepository
) : MutableLiveData<List<StoreBundle>>(), Refreshable {

    override fun refresh() = loadBundles()

    override fun onActive() = loadBundles()

    private fun loadBundles() {
        // firstOrError takes only the current purchased-items emission, so a later purchase change
        // needs another refresh or activation.
        Single.zip(
            userIapRepository.purchasedItemsChanges.firstOrError(),
            userIapRepository.queryVipStatus(),
            { purchasedBundleList, _isVip -> collectInstalledBundles(purchasedBundleList, _isVip) }
        )
            .timeout(5000, TimeUnit.MILLISECONDS)
            .onErrorReturn { fallbackInstalledBundles(it) }
            .subscribeIoSingle()
            .subscribe { postValue(it) }
    }

    private fun collectInstalledBundles(
        purchasedBundleList: List<String>,
        iapOrSubVipUnlocked: Boolean
    ): List<StoreBundle> {
        // The second argument is the negated VIP flag, which is true when the user is not VIP.
        val stickerBundles = bundleService.loadBundles(
            null,
            !iapOrSubVipUnlocked,
            purchasedBundleList,
        )
        return stickerBundles.toStoreBundles(
            productType = BundleType.Sticker
        )
    }

    private fun fallbackInstalledBundles(throwable: Throwable): List<StoreBundle> {
        // The throwable is not used. This path loads bundles with false and an empty purchase
        // list.
        val stickerBundles = bundleService.loadBundles(
            null,
            false,
            emptyList()
        )
        return stickerBundles.toStoreBundles(
            productType = BundleType.Sticker
        )
    }

}
