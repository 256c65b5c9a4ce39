package com.garviria.renrenex.photoeffect.domain

import android.graphics.Bitmap
import app.alrovia.AlroViaOption
import app.alrovia.VipStatus
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.misaro.domain.AlroViaInteractor
import com.jakewharton.rxrelay2.PublishRelay
import connectivity.NetworkState
import crop.ImageEditor
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo

/**
 * The magic (AI style) panel of the photo effect editor: lists the interactor's options, applies
 * the picked one to the preview bitmap and hands the result to the image editor.
 */
class MisaRoViewModel(
    private val networkState: NetworkState,
    private val interactor: AlroViaInteractor,
    private val image: ImageEditor,
    private val analytics: AnalyticsEvents,
    private val updateLoadingState: (EffectLoadState) -> Unit,
    private val showNoNetworkConnection: () -> Unit,
    private val showVipPurchaseDialog: (String) -> Unit,
) {
    private val disposables = CompositeDisposable()
    private val backSignal = PublishRelay.create<Unit>()
    private var previewBitmap: Bitmap? = null
    /** The style request last sent; disposed once its result has arrived. */
    private var styleRequest: Disposable? = null

    /** The style applied last; null while the original shows. */
    var styleId: String? = null
        private set

    /** The bitmap the effects are applied to; set when the panel opens. */
    fun setPreviewBitmap(bitmap: Bitmap?) {
        previewBitmap = bitmap
    }

    fun alroViaOptions(): Observable<List<AlroViaOption>> = interactor.observeOptions()

    /** Emits when the panel gives up (an effect failed), so the editor returns to its toolbar. */
    fun observeBack(): Observable<Unit> = backSignal.hide()

    fun onOptionClicked(option: AlroViaOption) {
        // Until a style has given the editor an edited bitmap, the photo itself is styled.
        val source = previewBitmap ?: image.getBitmap()

        // "Original" puts the unmodified preview back.
        if (option.optionId == ORIGINAL) {
            // A style still loading is dropped, so its late result cannot cover the original.
            if (styleRequest?.isDisposed == false) dismiss()
            interactor.reset()
            image.applyBitmap(source)
            styleId = null
            return
        }
        if (!networkState.isConnected()) {
            showNoNetworkConnection()
            return
        }
        if (option.vipStatus == VipStatus.VipBeforePurchase) {
            showVipPurchaseDialog(option.optionId)
            return
        }

        updateLoadingState(EffectLoadState.AlroViaLoading)
        styleRequest = interactor.applyEffect(option.optionId, source)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ bitmap ->
                analytics.applyMisaRoEffect(option.optionId, "null")
                image.applyBitmap(bitmap)
                styleId = option.optionId
                updateLoadingState(EffectLoadState.None)
            }, {
                updateLoadingState(EffectLoadState.AlroViaError)
                backSignal.accept(Unit)
            })
            .addTo(disposables)
    }

    /** Toolbar cancel: puts the original preview back and returns to the toolbar. */
    fun cancel() {
        disposables.clear()
        interactor.reset()
        image.applyBitmap(previewBitmap ?: image.getBitmap())
        styleId = null
        backSignal.accept(Unit)
    }

    /** Toolbar confirm: keeps the applied style and returns to the toolbar. */
    fun confirm() {
        backSignal.accept(Unit)
    }

    /** Skip while a style loads: drops the request and ends the loading state. */
    fun dismiss() {
        disposables.clear()
        updateLoadingState(EffectLoadState.None)
    }

    fun start() {
        interactor.start(image.file.absolutePath)
    }

    fun stop() {
        disposables.clear()
        interactor.stop()
    }

    private companion object {
        const val ORIGINAL = "Original"
    }
}
