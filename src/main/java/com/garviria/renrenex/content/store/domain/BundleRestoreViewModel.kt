/*
 * Restores a user's earlier store purchases. setTarget first checks for a running purchase and for
 * a known offline state, then queries purchases from the billing repository. Depending on the
 * target, it unlocks the watermark setting, reloads every purchased product not yet held locally,
 * or both. Failures, empty results and bundle restores are reported through restoreStatus, and an
 * observer forwards each status change to progressSubject as a progress value. All subscriptions
 * share one CompositeDisposable, which setRestoreStatus clears once it sets a status.
 */
package com.garviria.renrenex.content.store.domain

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.android.billingclient.api.Purchase
import com.garviria.renrenex.content.store.repository.BackgroundBundleRepository
import com.garviria.renrenex.content.store.repository.BillingRepository
import com.garviria.renrenex.content.store.repository.BundleRepository
import com.garviria.util.config.AdderMenuPrefs
import com.garviria.util.rxutil.subscribeIoObserveMainSingle
import com.garviria.util.rxutil.subscribeIoSingle
import connectivity.NetworkState
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import java.util.Locale
import viewmodel.ExportTarget
import viewmodel.ExportViewModel
import viewmodel.RestoreStatus

class BundleRestoreViewModel(
    private val stickerBundleRepository: BundleRepository,
    private val backgroundBundleRepository: BackgroundBundleRepository,
    private val bundleRestoreRepository: BillingRepository,
    private val phoneStatusRepository: NetworkState,
    private val userSetting: AdderMenuPrefs,
) : ExportViewModel() {
    /**
     * Holds every query and restore subscription; setRestoreStatus clears it, which disposes any
     * step still in flight.
     */
    private val disposables = CompositeDisposable()

    /**
     * These are the billing repository's own LiveData objects, so writes made here, such as
     * setRestoreStatus setting progress to 100, go to that shared object.
     */
    override val progress = bundleRestoreRepository.purchaseCount
    override val watermarkEnabled: LiveData<Boolean> = bundleRestoreRepository.isPurchasing

    val restoreStatus = MutableLiveData<RestoreStatus>()

    override val progressSubject: PublishSubject<Int> = PublishSubject.create()

    /**
     * Turns each status into a progress number and pushes it to progressSubject, so subscribers of
     * the subject see every status change.
     */
    private val statusObserver: Observer<RestoreStatus> = Observer {
        progressSubject.onNext(it.progressValue())
    }

    init {
        // observeForever has no lifecycle owner, so the observer stays registered until onCleared
        // removes it.
        restoreStatus.observeForever(statusObserver)
    }

    override fun onCleared() {
        restoreStatus.removeObserver(statusObserver)
    }

    override fun setTarget(target: ExportTarget) {
        // Only an explicit true counts as a running purchase; the status is set directly here, so
        // progress is not moved to 100 and existing subscriptions stay active.
        if (bundleRestoreRepository.isPurchasing.value == true) {
            // restoring is in progress
            restoreStatus.value = RestoreStatus.Restoring
            return
        }
        // Only an explicit false stops the restore; a null connectivity value lets the query go
        // ahead.
        if (phoneStatusRepository.connectivityLiveData.value == false) {
            // no network connection
            setRestoreStatus(RestoreStatus.NoInternet)
            return
        }
        disposables.add(
            bundleRestoreRepository
                .queryPurchases()
                .subscribeIoObserveMainSingle()
                .subscribe { purchasedItems, error ->
                    if (error != null) {
                        // query purchases failed
                        handleRestoreError(error)
                        return@subscribe
                    }
                    if (purchasedItems.isEmpty()) {
                        // nothing to restore
                        setRestoreStatus(RestoreStatus.NoPurchase)
                        return@subscribe
                    }
                    // Both runs the watermark check and then the bundle restore, while Watermark
                    // alone unlocks the setting without setting any restore status.
                    if (target == ExportTarget.Watermark || target == ExportTarget.Both) {
                        if (hasWatermarkItem(purchasedItems)) {
                            updateUserSetting()
                        }
                    }
                    if (target == ExportTarget.Bundle || target == ExportTarget.Both) {
                        restorePurchasedItems(purchasedItems)
                    }
                },
        )
    }

    /**
     * Runs a fresh query on each read; emits true when at least one purchased product is neither a
     * held bundle nor the watermark, e.g. purchases [x, y] with x owned leaves [y] and gives true.
     */
    override val saveSingle: Single<Boolean>
        get() = bundleRestoreRepository
            .queryPurchases()
            .unrestoredProducts()
            .map { it.isNotEmpty() }
            .subscribeIoSingle()

    /**
     * The throwable is not inspected; the status depends on current connectivity, NoInternet only
     * when it is explicitly false.
     */
    private fun handleRestoreError(error: Throwable) {
        setRestoreStatus(
            if (phoneStatusRepository.connectivityLiveData.value == false) {
                RestoreStatus.NoInternet
            } else {
                RestoreStatus.Error
            },
        )
    }

    /**
     * Flattens the product IDs of all purchases, so a purchase carrying several products is
     * searched in full.
     */
    private fun hasWatermarkItem(purchasedItems: List<Purchase>): Boolean {
        return purchasedItems
            .flatMap { it.products }
            .contains("com.garviria.renrenex.watermark")
    }

    private fun restorePurchasedItems(items: List<Purchase>) {
        // Single.just with map and subscribe runs on the calling thread with no scheduler switch,
        // so the status or the next step is set before this method returns.
        disposables.add(
            Single
                .just(items)
                .unrestoredProducts()
                .subscribe { unrestoredProducts ->
                    if (unrestoredProducts.isEmpty()) {
                        // no restore product
                        setRestoreStatus(RestoreStatus.PurchaseAlreadyRestored)
                        return@subscribe
                    }
                    fetchRestoredBundles(unrestoredProducts)
                },
        )
    }

    private fun fetchRestoredBundles(items: List<String>) {
        disposables.add(
            Single
                .just(items)
                .flatMapObservable(bundleRestoreRepository::observePurchases)
                .toList()
                .subscribeIoObserveMainSingle()
                .subscribe(
                    {
                        val status = restoreStatus.value
                        // If an earlier step already reported NoPurchase or
                        // PurchaseAlreadyRestored and nothing came back, that status is kept; any
                        // non-empty result, or any other prior status, yields Success.
                        val hideQueryError =
                            status == RestoreStatus.NoPurchase ||
                                status == RestoreStatus.PurchaseAlreadyRestored
                        if (it.isNotEmpty() || !hideQueryError) {
                            setRestoreStatus(RestoreStatus.Success)
                        }
                    },
                    {
                        handleRestoreError(it)
                    },
                ),
        )
    }

    /**
     * Marks the restore as finished: progress goes to 100, the status is published, and then all
     * pending subscriptions are disposed.
     */
    private fun setRestoreStatus(status: RestoreStatus) {
        progress.value = 100
        restoreStatus.value = status
        disposables.clear()
    }

    private fun Single<List<Purchase>>.unrestoredProducts(): Single<List<String>> {
        // Owned sticker and downloaded background IDs are lowercased with Locale.US, while
        // purchase IDs are compared as given, e.g. owned 'Pack1' becomes 'pack1' and filters out a
        // purchased 'pack1'.
        return this
            .map { purchasedItems ->
                val bundles =
                    (stickerBundleRepository.ownedBundles.value.orEmpty() + backgroundBundleRepository.downloadedBundles)
                        .map { it.productId.lowercase(Locale.US) }
                val purchases = purchasedItems.flatMap { it.products }
                // The watermark product is never counted as unrestored; setTarget handles it
                // separately through the user setting.
                purchases.filter { it !in bundles && it != "com.garviria.renrenex.watermark" }
            }
    }

    private fun updateUserSetting() {
        userSetting.unlockWatermark()
    }
}
