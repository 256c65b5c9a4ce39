package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject

/**
 * The restore of earlier purchases that the home hub, the menu and the store start: the target says
 * what to restore (the VIP/watermark entitlement, the bought bundles, or both). While it runs
 * [watermarkEnabled] is true (the store blocks taps and shows its indicator), [progress] goes from 0
 * to 100, and the outcome comes as a message id on [progressSubject].
 */
class RestorePurchasesViewModel(
    private val purchaseRepository: PurchaseRepository
) : ExportViewModel() {

    override val progressSubject: PublishSubject<Int> = PublishSubject.create()

    private val progressData = MutableLiveData<Int>()
    override val progress: LiveData<Int> = progressData

    private val restoring = MutableLiveData(false)
    override val watermarkEnabled: LiveData<Boolean> = restoring

    private val disposables = CompositeDisposable()

    /** Whether the store knows of purchases that can be restored. */
    override val saveSingle: Single<Boolean> = Single.fromCallable { purchaseRepository.hasPurchases() }

    override fun setTarget(target: ExportTarget) {
        // One restore at a time; a second request while one runs is dropped.
        if (restoring.value == true) return
        restoring.value = true
        progressData.value = 0

        val entitlement = Completable.defer { purchaseRepository.queryVipStatus().ignoreElement() }
        val bundles = Completable.defer {
            purchaseRepository.updateItems(purchaseRepository.purchasedItems.value.orEmpty())
        }
        val restore = when (target) {
            ExportTarget.Watermark -> entitlement
            ExportTarget.Bundle -> bundles
            ExportTarget.Both -> entitlement.doOnComplete { progressData.postValue(50) }.andThen(bundles)
        }
        restore
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                progressData.value = 100
                restoring.value = false
            }
            .subscribe(
                { progressSubject.onNext(R.string.restore_completed) },
                { progressSubject.onNext(R.string.restore_failed) }
            )
            .addTo(disposables)
    }

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }
}
