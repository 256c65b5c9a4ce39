package com.garviria.renrenex.photoeffect.domain.crop

import com.garviria.common.CBRectF
import com.garviria.widget.view.crop.widget.CropRatio
import crop.CropOption
import crop.CropOptionsStore
import crop.ImageEditor
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay

class CropPresenter(
    val image: ImageEditor,
    private val repo: CropOptionsStore,
) {

    // region Output
    var selectedOption: CropOption? = null

    val cropRect = PublishRelay.create<CBRectF>()

    val resetSignal = PublishRelay.create<Unit>()

    private val changedRelay = PublishRelay.create<Boolean>()

    /**
     * hide() exposes changes read-only; only this presenter emits them.
     */
    val changed: Observable<Boolean> = changedRelay.hide()

    val widgetState = BehaviorRelay.create<CropRatio>()
    // endregion

    // region Widget
    val optionListPresenter = CropOptionListPresenter(repo, image)
    // endregion

    // region Subscriptions
    private val disposables = CompositeDisposable()
    // endregion

    fun start() {
        optionListPresenter.start()
        bindOptions()
        bindCropRect()
        bindResetSignal()
    }

    fun stop() {
        disposables.clear()
        optionListPresenter.stop()
    }

    private fun bindResetSignal() {
        resetSignal.subscribe {
            changedRelay.accept(false)
        }.addTo(disposables)
    }

    private fun bindCropRect() {
        cropRect.subscribe {
            // Crop rects arriving before any option is selected are dropped and do not mark the
            // image as changed.
            val option = selectedOption ?: return@subscribe

            image.applyCrop(it, option)
            changedRelay.accept(true)
        }.addTo(disposables)
    }

    private fun bindOptions() {
        // Each subscriber gets its own combineLatest, since the result is not shared.
        val observable = combineSelectedOption(repo, optionListPresenter)
        val cropState = createCropState(image, observable)

        observable.subscribe {
            selectedOption = it
        }.addTo(disposables)

        cropState.subscribe(widgetState::accept).addTo(disposables)
    }

    companion object {
        /**
         * A convenience method which configures crop state for ImageEditor by CropOption
         *
         * @param cropOptionSignal selected option
         * @return CropState to configure CropView
         */
        fun createCropState(
            image: ImageEditor,
            cropOptionSignal: Observable<CropOption>,
        ): Observable<CropRatio> {
            // map initial selection to crop widget's state
            val initialState = cropOptionSignal
                .take(1)
                .map { defaultOption ->
                    val cropArea = image.getCropArea()
                    // The previous crop is restored only when both the area and the option are
                    // present.
                    val cropOption = image.getCropOption()

                    // If there has crop rect and option, restore the previous crop region to CropWidget
                    // else, make a initial crop state from default option to CropWidget
                    if (cropArea == null || cropOption == null) {
                        CropRatio.FixedCropRatio(
                            isFixedRatio = defaultOption.fixedRatio,
                            ratio = defaultOption.ratio.aspectRatio,
                        )
                    } else {
                        CropRatio.NormalizedCropRatio(
                            isFixedRatio = cropOption.fixedRatio,
                            normalizedCropArea = cropArea,
                        )
                    }
                }

            // map rest of signal into crop ratio signal as update of crop widget's state
            val updates = cropOptionSignal.map {
                // skip(1) drops the emission that initialState already mapped, so every option
                // produces one state.
                CropRatio.FixedCropRatio(
                    isFixedRatio = it.fixedRatio,
                    ratio = it.ratio.aspectRatio,
                )
            }.skip(1)

            // initialState completes after its single item, so later items come only from updates.
            return Observable.mergeArray(initialState, updates)
        }


        /**
         * Combine repository and crop option list
         * With CropOptionListPresenter selection index in repository as result
         */
        fun combineSelectedOption(
            repo: CropOptionsStore,
            listWidget: CropOptionListPresenter,
        ): Observable<CropOption> {
            // Emits only after both sources have emitted, and again whenever either changes. The
            // index must lie within the current list.
            return Observables.combineLatest(
                repo.options,
                listWidget.selectedIndex
            ) { options, index -> options[index] }
        }
    }
}
