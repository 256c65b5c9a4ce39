/*
 * Drives the buying and downloading of store bundles for a screen. selectBundle downloads a free
 * bundle at once; for a paid bundle it stores the bundle and entry point and raises
 * selectedSignal. The outcome is later reported through handleDownloadResult, which on success
 * starts the download and sends purchase events. startDownload picks the sticker or background
 * repository by product type, whose Single is subscribed via subscribeIoObserveMainSingle, and
 * each success emits the product id on bundleIdSubject. downloadState carries integer codes
 * written here and also handed to the repositories, and every subscription is held in disposables
 * until onCleared.
 */
package com.garviria.renrenex.content.store.domain

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.store.StoreBundle
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.bundle.model.BundleType
import com.garviria.renrenex.common.exception.DownloadBundleFailException
import com.garviria.renrenex.content.store.repository.BackgroundBundleRepository
import com.garviria.renrenex.content.store.repository.StickerBundleRepository
import com.garviria.util.isNetworkError
import com.garviria.util.debug.logError
import com.garviria.util.debug.logIssue
import com.garviria.util.rxutil.subscribeIoObserveMainSingle
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

class StoreBundleViewModel constructor(
    private val stickerBundleRepository: StickerBundleRepository,
    private val backgroundRepository: BackgroundBundleRepository,
    private val eventSender: AnalyticsEvents,
) : ViewModel() {

    companion object {
        private val TAG = StoreBundleViewModel::class.java.simpleName
    }

    /**
     * Entry point of the last paid selection. Only handleDownloadSuccess reads it, and it skips
     * all analytics when it is null.
     */
    private val appFromLiveData = MutableLiveData<EntryPoint>()
    private val disposables = CompositeDisposable()

    val selectedSignal = MutableLiveData<Unit?>()
    val selectedBundle = MutableLiveData<StoreBundle>()
    /**
     * Set to -1 on selection, 0 when a download starts, -3 on success and -2 on failure. The
     * repositories also receive it and may write to it.
     */
    val downloadState = MutableLiveData<Int>()

    val bundleIdSubject: PublishSubject<String> = PublishSubject.create<String>()


    private fun logDownloadFailure(storeBundle: StoreBundle, throwable: Throwable) {
        logError(msg = "Failed to download bundle: $storeBundle", tag = TAG, throwable = throwable)
        // Every failure is logged, but only non-network errors are reported as an issue, with the
        // bundle attached as a custom key.
        if (throwable.isNetworkError()) {
            // Do not log network errors
            return
        } else {
            logIssue(
                DownloadBundleFailException(
                    message = "Failed to download ${storeBundle.productType}",
                    cause = throwable
                )
            ) {
                addCustom("storeBundle", storeBundle)
            }
        }
    }

    private fun markDownloadFailed() {
        downloadState.value = -2
    }

    private fun handleDownloadSuccess() {
        // Requires selectBundle to have stored a paid bundle first; otherwise this throws
        // IllegalStateException.
        val bundle = selectedBundle.value ?: error("should not happen")

        startDownload(bundle)
        selectedSignal.value = null

        // Position is the count of bundles already held plus one, so three owned sticker bundles
        // give 4. The download started above is not awaited before this count is read.
        val position = when (bundle.productType) {
            BundleType.Sticker -> {
                (stickerBundleRepository.ownedBundles.value?.size ?: 0) + 1
            }
            BundleType.Background -> {
                backgroundRepository.downloadedBundles.size + 1
            }
        }

        // Without a recorded entry point the download still runs, but no purchase events are sent.
        val entryPoint = appFromLiveData.value ?: return
        if (bundle.productType == BundleType.Background || bundle.productType == BundleType.Sticker) {
            eventSender.iapPurchasedProduct(
                product_id = bundle.productId,
                type = bundle.productType.name.lowercase(),
                num_purchases = position.toString(),
                from = entryPoint.eventValue,
                list = "",
                price = bundle.price.amountInUSD.toString(),
                currency = "USD"
            )
        }

        eventSender.purchasedProduct(
            product_id = bundle.productId,
            product_type = bundle.productType.name.lowercase(),
            num_purchases = position.toString(),
            from = entryPoint.eventValue,
            price = bundle.price.amountInUSD.toString()
        )
    }

    private fun trackBundleInstall(bundle: StoreBundle) {
        eventSender.installBundle(
            product_id = bundle.productId,
            product_type = bundle.productType.name.lowercase(),
            type = bundle.analyticsLabel
        )
    }

    private fun downloadBackgroundBundle(bundle: StoreBundle) {
        disposables.add(
            backgroundRepository.downloadBundle(bundle, downloadState)
                .subscribeIoObserveMainSingle()
                .doOnSuccess { trackBundleInstall(bundle) }
                .subscribe(
                    {
                        bundleIdSubject.onNext(bundle.productId)
                        downloadState.value = -3
                    },
                    { logDownloadFailure(bundle, it); markDownloadFailed() }
                )
        )
    }

    private fun downloadStickerBundle(bundle: StoreBundle) {
        disposables.add(
            stickerBundleRepository.downloadBundle2(bundle, downloadState)
                .subscribeIoObserveMainSingle()
                .doOnSuccess { trackBundleInstall(bundle) }
                .subscribe(
                    {
                        bundleIdSubject.onNext(bundle.productId)
                        downloadState.value = -3
                    },
                    { logDownloadFailure(bundle, it); markDownloadFailed() }
                )
        )
    }

    fun selectBundle(bundle: StoreBundle, appFrom: EntryPoint) {
        // Free bundles skip the stored selection, the signal and the picker analytics entirely.
        downloadState.value = -1

        // If it's free, just download it
        if (bundle.isFree) {
            startDownload(bundle)
            return
        }

        appFromLiveData.value = appFrom
        selectedBundle.value = bundle
        selectedSignal.value = Unit

        if (appFrom == EntryPoint.BackgroundPicker) {
            eventSender.buyPickerProduct(
                product_type = bundle.productType.name.lowercase(),
                product_id = bundle.productId,
                type = bundle.analyticsLabel
            )
        }
    }

    override fun onCleared() {
        // Disposes pending downloads so their callbacks no longer touch the LiveData once the
        // ViewModel is cleared.
        disposables.clear()
    }

    fun startDownload(bundle: StoreBundle) {
        downloadState.value = 0

        when (bundle.productType) {
            BundleType.Sticker -> downloadStickerBundle(bundle)
            BundleType.Background -> downloadBackgroundBundle(bundle)
        }
    }

    /**
     * On success, this starts downloading the bundle stored by selectBundle and sends the purchase
     * events. On failure, it only sets the state to -2.
     */
    fun handleDownloadResult(succeed: Boolean) {
        if (succeed) {
            handleDownloadSuccess()
        } else {
            markDownloadFailed()
        }
    }
}
