/*
 * Coordinates choosing a style option for the edited image. selectOption does one of four things:
 * resets to the original, reports no network, opens a purchase dialog, or starts an asynchronous
 * apply whose result replaces the image's bitmap while loading state goes out through the
 * callback. At most one apply request is held at a time, in subscription. cancel and finish both
 * signal doneRelay. Before that, cancel restores the bitmap given to setCurrentEffectImage or,
 * without one, confirms and resets the interactor. release stops the interactor and drops any
 * pending request.
 */
package com.garviria.renrenex.photoeffect.domain

import android.graphics.Bitmap
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.misaro.domain.AlroViaInteractor
import com.garviria.util.rxutil.observeMainSingle
import connectivity.NetworkState
import crop.ImageEditor
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import app.alrovia.AlroViaOption
import app.alrovia.VipStatus
import com.jakewharton.rxrelay2.BehaviorRelay

/**
 * Drives the magic effect picker: option selection, loading state, cancel and finish.
 */
class PhotoLibraryAction(
    private val phoneStatusRepository: NetworkState,
    private val alroViaInteractor: AlroViaInteractor,
    private val image: ImageEditor,
    private val eventSender: AnalyticsEvents,
    private val updateLoadingState: (state: EffectLoadState) -> Unit,
    private val showNoNetworkConnection: () -> Unit,
    private val showVipPurchaseDialog: (proPackageId: String) -> Unit
) {
    private val disposables = CompositeDisposable()

    private val optionsSource = alroViaInteractor.observeOptions()

    private var subscription: Disposable? = null

    /**
     * hide() keeps callers from casting the stream back to its source type.
     */
    val options: Observable<List<AlroViaOption>> = optionsSource.hide()

    /**
     * Emits when the picker is cancelled or finished.
     */
    val doneRelay = BehaviorRelay.create<Unit>()

    /**
     * The effect image restored on cancel.
     */
    private var currentEffectImage: Bitmap? = null

    /**
     * The id of the last successfully applied option.
     */
    private var selectedOptionId: String = ""

    /**
     * Disposing stops the pending result and error handlers from running, so the loading state set
     * here is not overwritten.
     */
    fun cancelLoading() {
        subscription?.dispose()
        updateLoadingState(EffectLoadState.None)
    }

    fun cancel() {
        currentEffectImage?.run {
            image.applyBitmap(this)
        } ?: run {
            image.confirm()
            alroViaInteractor.reset()
        }
        eventSender.cancelMisaRoPicker()
        doneRelay.accept(Unit)
    }

    fun finish() {
        // selectedOptionId is empty if no option was applied successfully or Original was chosen
        // last.
        eventSender.finishMisaRoPicker("done", selectedOptionId, "editor")
        eventSender.finishEffectEdit("style transfer", "", "")
        doneRelay.accept(Unit)
    }

    fun selectOption(alroViaOption: AlroViaOption) {
        val optionId = alroViaOption.optionId
        if (optionId == "Original") {
            cancelLoading()
            image.confirm()
            alroViaInteractor.reset()
            selectedOptionId = ""
            return
        }
        if (!phoneStatusRepository.isConnected()) {
            // The option is still handed to selectEffect even though no request is sent.
            alroViaInteractor.selectEffect(optionId)
            showNoNetworkConnection()
            return
        }
        if (alroViaOption.vipStatus == VipStatus.VipBeforePurchase) {
            showVipPurchaseDialog(optionId)
            return
        }

        val bitmap = image.getBitmap()
        // Disposing the previous request means only the newest selection can change the image:
        // picking A then B before A returns drops A's result.
        subscription?.dispose()
        subscription = alroViaInteractor.applyEffect(optionId, bitmap)
            .doOnSubscribe {
                updateLoadingState(EffectLoadState.AlroViaLoading)
            }
            .observeMainSingle()
            .subscribe(
                { newImage ->
                    image.applyBitmap(newImage)
                    updateLoadingState(EffectLoadState.None)
                    // Recorded only on success, so a failed option is never reported by finish.
                    selectedOptionId = optionId
                },
                {
                    // On error the image and selectedOptionId keep their previous values.
                    updateLoadingState(EffectLoadState.AlroViaError)
                })
    }

    fun start() {
        alroViaInteractor.start(image.getTitle())
    }

    fun setCurrentEffectImage(current: Bitmap?) {
        currentEffectImage = current
    }

    fun release() {
        alroViaInteractor.stop()
        disposables.clear()
        subscription?.dispose()
    }


}
