/*
 * Turns store screen actions into events on Rx subjects and sends matching analytics. Selecting a
 * product clears the sticker selection before it emits the chosen background. Bundle taps emit on
 * bundleSubject or bundleActionSubject and, unless the entry point is a picker or search, log a
 * purchase event with the bundle's id, label and product type. Detail requests go through a
 * private subject that is exposed only as an Observable. All subjects are PublishSubjects, so a
 * value reaches only the subscribers present when it is emitted.
 */
package com.garviria.renrenex.content.store.domain

import androidx.lifecycle.ViewModel
import app.store.StoreBundle
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.analytics.ListScreen
import com.garviria.renrenex.analytics.ListSource
import com.garviria.renrenex.analytics.PromotionSource
import com.garviria.renrenex.common.model.SelectedBackground
import com.garviria.renrenex.content.store.repository.SelectionRepository
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import java.util.Locale

class StoreViewModel(
    private val stickerSelectionRepository: SelectionRepository,
    private val eventSender: AnalyticsEvents,
) : ViewModel() {

    val productSubject = PublishSubject.create<SelectedBackground>()
    val bundleSubject = PublishSubject.create<StoreBundle>()
    val bundleActionSubject = PublishSubject.create<StoreBundle>()

    val productIdSubject = PublishSubject.create<String>()

    private val bundleDetailSubject = PublishSubject.create<StoreBundle>()
    val bundleDetailObservable: Observable<StoreBundle> get() = bundleDetailSubject

    private val disposables = CompositeDisposable()

    override fun onCleared() {
        disposables.clear()
    }

    fun selectProduct(
        productId: String,
        backgroundUrl: String? = null,
        appLevelFrom: EntryPoint,
    ) {
        // The picker-open event is logged only for the home page entry point. The product-use
        // event is logged on every call.
        if (appLevelFrom == EntryPoint.HomePage) eventSender.openBackgroundPicker("store")
        eventSender.useStoreProduct(PromotionSource.Background.eventValue)

        // The sticker selection is cleared before the background is emitted.
        stickerSelectionRepository.clearSelection()
        productSubject.onNext(SelectedBackground(productId, backgroundUrl))
    }

    fun emitBundleDetail(storeBundle: StoreBundle) {
        bundleDetailSubject.onNext(storeBundle)
    }

    /**
     * The view event is logged before the detail is emitted.
     */
    fun trackAndEmitBundleDetail(storeBundle: StoreBundle, eventParamType: String) {
        eventSender.viewBundleDetail(eventParamType, storeBundle.productId)
        emitBundleDetail(storeBundle)
    }

    /**
     * An installed bundle is ignored: nothing is emitted and nothing is logged. For a bundle that
     * is not installed and a picker or search entry point, the action is emitted but the purchase
     * event is skipped.
     */
    fun emitBundleAction(
        storeBundle: StoreBundle,
        eventParamButton: String,
        appLevelFrom: EntryPoint,
        storeLevelFrom: ListSource,
    ) {
        if (storeBundle.isNotInstalled.not()) {
            return
        }
        bundleActionSubject.onNext(storeBundle)

        if (appLevelFrom.isPickerOrSearch()) {
            return
        }

        // The product type's enum name is lowercased with the device's default locale.
        eventSender.buyStoreProduct(
            eventParamButton,
            storeLevelFrom.eventValue,
            storeBundle.productId,
            storeBundle.analyticsLabel,
            storeBundle.productType.name.lowercase(Locale.getDefault()),
        )
    }

    /**
     * Uses the same gating and analytics as emitBundleAction but emits on bundleSubject. Its two
     * public callers differ only in the button value they log.
     */
    private fun trackBundleSelection(
        storeBundle: StoreBundle,
        eventParamButton: String,
        appLevelFrom: EntryPoint,
        storeLevelFrom: ListSource,
    ) {
        if (storeBundle.isNotInstalled.not()) {
            return
        }
        bundleSubject.onNext(storeBundle)

        if (appLevelFrom.isPickerOrSearch()) {
            return
        }

        eventSender.buyStoreProduct(
            eventParamButton,
            storeLevelFrom.eventValue,
            storeBundle.productId,
            storeBundle.analyticsLabel,
            storeBundle.productType.name.lowercase(Locale.getDefault()),
        )
    }

    /**
     * Logged as the bundle list button.
     */
    fun selectBundleFromList(storeBundle: StoreBundle, appLevelFrom: EntryPoint, storeLevelFrom: ListSource) {
        trackBundleSelection(storeBundle, ListScreen.BundleList.eventValue, appLevelFrom, storeLevelFrom)
    }

    /**
     * Logged as the pack preview button.
     */
    fun previewPack(storeBundle: StoreBundle, appLevelFrom: EntryPoint, storeLevelFrom: ListSource) {
        trackBundleSelection(storeBundle, ListScreen.PackPreview.eventValue, appLevelFrom, storeLevelFrom)
    }

    /**
     * Emits only the id, with no analytics and no change to the selection.
     */
    fun selectProductId(productId: String) {
        productIdSubject.onNext(productId)
    }
}
