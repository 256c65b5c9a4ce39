/*
 * Loads the effect catalogue, tracks the chosen effect name and merges both with subscription
 * state into the option list shown to the user. start records the image URL and loads the effects
 * on the IO scheduler. Selecting or applying an effect pushes its name into the shared subject,
 * which changes which option is marked selected. observeEffectName reads the selected flag back
 * from observeOptions.
 */
package com.garviria.renrenex.misaro.domain

import android.graphics.Bitmap
import app.alrovia.AlroViaOption
import app.alrovia.VipStatus
import app.misaro.MisaRoEffect
import app.misaro.MisaRoRepository
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.util.rxutil.subscribeIoSingle
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.rx2.rxSingle

class AlroViaInteractorImpl(
    private val misaRoRepository: MisaRoRepository,
    private val userIapRepository: PurchaseRepository,
) : AlroViaInteractor {
    private var imageUrl: String? = null
    /**
     * Has no initial value, so observeOptions emits nothing until start's load succeeds or fails.
     */
    private val optionsSubject = BehaviorSubject.create<List<MisaRoEffect>>()

    private val effectNameSubject = BehaviorSubject.createDefault("Original")

    private val disposables = CompositeDisposable()

    override fun reset() {
        effectNameSubject.onNext("Original")
    }

    override fun start(originalImageUrl: String) {
        imageUrl = originalImageUrl

        ((rxSingle {
            misaRoRepository.getAllEffects()
        }).subscribeIoSingle()).subscribe({
            optionsSubject.onNext(it)
        }, {
            // A failed load still emits, so observers get a list holding just the Original entry
            // rather than waiting forever.
            optionsSubject.onNext(emptyList())
        }).addTo(disposables)
    }

    override fun selectEffect(effectName: String) {
        effectNameSubject.onNext(effectName)
    }

    override fun observeEffectName(): Observable<String> {
        // If no option is selected, or the list is empty because start was never called, this
        // yields "Original".
        return observeOptions().map { options ->
            options.firstOrNull { it.selected }?.optionId ?: "Original"
        }
    }

    override fun applyEffect(effectName: String, inputImage: Bitmap): Single<Bitmap> {
        return rxSingle {
            misaRoRepository.getMisaRoResult(
                inputImage,
                effectName,
                imageUrl
            ).bitmap
        }.timeout(
            30, TimeUnit.SECONDS
        ).subscribeIoSingle()
            .doOnSubscribe {
                // Runs on subscription, so the effect is marked selected before the 30-second
                // timed result arrives.
                effectNameSubject.onNext(effectName)
            }
    }

    override fun observeOptions(): Observable<List<AlroViaOption>> {
        return Observable.combineLatest(
            optionsSubject,
            effectNameSubject,
            userIapRepository.subscriptionChanges
        ) { options, effectName, isVip ->
            val url = imageUrl ?: return@combineLatest emptyList<AlroViaOption>()
            // Original always comes first, is never gated, and uses the image URL as its
            // thumbnail; e.g. with effectName "sepia", only the sepia entry is selected.
            listOf(
                AlroViaOption(
                    "Original", "Original", effectName == "Original", VipStatus.Hide, url
                )
            ) + options
                .map { option ->
                    AlroViaOption(
                        option.effectName,
                        option.displayName,
                        option.effectName == effectName,
                        if (option.getBySubscription) {
                            // Only subscription-gated effects show a VIP state; subscribers see
                            // the after-purchase state.
                            if (isVip) VipStatus.VipAfterPurchase else VipStatus.VipBeforePurchase
                        } else {
                            VipStatus.Hide
                        },
                        option.thumbnailUrl
                    )
                }
        }
    }

    override fun stop() {
        // clear rather than dispose leaves the container usable, so start can be called again.
        disposables.clear()
    }
}
