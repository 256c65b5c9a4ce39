/*
 * Drives a photo effect editing screen by keeping the toolbar mode, title and loading state in Rx
 * relays. It builds the slider, filter, crop and AlroVia panels and hands them its own methods as
 * callbacks, so each effect pick ends in applyEffect, applyLUTEffect or applyOverlayEffect. Those
 * methods update both the ImageEditor and the EffectStateManager. start() must run before the
 * panels or relays are used: it seeds the repository with the initial effects and wires the apply,
 * finish, slider and crop streams, and stop() clears them. On apply, the current effects are
 * compared with the initial list, the crop flag and the AlroVia id are read, and either an
 * EffectResult or a dismiss signal is emitted.
 */
package com.garviria.renrenex.photoeffect.domain

import com.garviria.common.CBSize
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.model.collage.scrap.ImageEffect
import com.garviria.renrenex.photoeffect.EffectResIds
import com.garviria.renrenex.photoeffect.domain.crop.CropPresenter
import com.garviria.renrenex.photoeffect.effect.FilterEffect
import com.garviria.renrenex.photoeffect.effect.FilterType
import com.garviria.renrenex.photoeffect.effect.PhotoAdjustment
import com.garviria.renrenex.misaro.domain.AlroViaInteractor
import com.garviria.util.ServiceLocator
import com.garviria.util.debug.recordException
import com.garviria.util.rxutil.Opt
import com.garviria.util.rxutil.observeIoObservable
import app.effect.preset.EffectStateManager
import connectivity.NetworkState
import crop.CropOptionsStore
import crop.EditMode
import crop.Effect
import crop.ImageEditor
import crop.ImageEffectOption
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import java.io.File
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay

/**
 * initialFendaVio seeds the repository in start() and is also the baseline the apply stream
 * compares against; defaultTitleRes comes back as the title whenever the toolbar returns to
 * EffectType.Effect.
 */
class PhotoEffectController(
    private val initialFendaVio: List<ImageEffect>?,
    val image: ImageEditor,
    private val photoEffectScopedRepository: EffectStateManager,
    private val phoneStatusRepository: NetworkState,
    private val defaultTitleRes: Int,
    private val eventSender: AnalyticsEvents,
    private val cropOptionRepo: CropOptionsStore,
) {

    /**
     * Publish relays keep no value, so an apply tap sent before start() subscribes is lost.
     */
    val applyTrigger = PublishRelay.create<Unit>()
    val finishSubject = PublishRelay.create<Unit>()
    /**
     * Set to Loading on each apply tap and back to None when a result or error arrives; the
     * AlroVia panel also writes to it through the updateLoadingState callback.
     */
    val loadingStateSubject = BehaviorSubject.createDefault<EffectLoadState>(EffectLoadState.None)

    /**
     * Starts at EffectType.Effect and replays its latest value, so bindPreviewWidget sets the
     * editor mode to DEFAULT as soon as it subscribes.
     */
    val toolBarStateSubject = BehaviorRelay.createDefault(EffectType.Effect)

    val cropResults = PublishRelay.create<EffectResult>()

    val backPressSubject = PublishRelay.create<Unit>()

    val effectNameSubject = PublishRelay.create<String>()

    /**
     * Unlike the publish relays, this replays the last dismissal to a late subscriber.
     */
    val dismissSignal = BehaviorRelay.create<Unit>()

    val titleResSubject = BehaviorRelay.createDefault(defaultTitleRes)

    // Effect Services
    private val misaRoRepo: AlroViaInteractor =
        ServiceLocator.get(AlroViaInteractor::class.java)

    // Panels
    val toolBar: EffectIntensityController = EffectIntensityController(this::applyEffect)

    /**
     * Both filter panels share the same repository, report picks through applyLUTEffect or
     * applyOverlayEffect, open the slider through switchToSlider and raise the VIP prompt through
     * showVipPurchaseDialog.
     */
    val lutFilterPanel: EffectSelectionPresenter = EffectSelectionPresenter(
        photoEffectScopedRepository, ::applyLUTEffect, ::switchToSlider, eventSender, ::showVipPurchaseDialog
    )

    val overlayFilterPanel: ScopedEffectSelector = ScopedEffectSelector(
        photoEffectScopedRepository, ::applyOverlayEffect, ::switchToSlider, eventSender, ::showVipPurchaseDialog
    )

    /**
     * Its no-network callback is showNoNetworkConnection, which only emits backPressSubject.
     */
    val alroViaPanel: MisaRoViewModel = MisaRoViewModel(
        phoneStatusRepository, misaRoRepo, image, eventSender, ::updateLoadingState, ::showNoNetworkConnection, ::showVipPurchaseDialog
    )

    val cropPanel: CropPresenter = CropPresenter(image, cropOptionRepo)

    // Preview widget & subjects
    val previewWidget by lazy {
        EffectOptionsController(this, photoEffectScopedRepository, eventSender)
    }

    /**
     * Empty until start() pushes the EffectPanelViewModel; showCropPicker and the crop stream read
     * its value with !!, so they need start() first.
     */
    var currentPreviewWidget = BehaviorRelay.create<EffectPanelViewModel>()
        private set
    /**
     * Only the crop stream sets this to true and the dismiss handler sets it back to false; the
     * apply stream reads it as the crop flag.
     */
    val effectChangedSubject = BehaviorSubject.createDefault(false)

    val isCropToolVisible: Observable<Boolean> = toolBarStateSubject.map { it == EffectType.CropPicker }

    /**
     * An empty list becomes null, so with a null initial list and nothing applied the apply stream
     * sees no effect change, while an initial empty list still differs from null.
     */
    val currentEffects: List<ImageEffect>? get() = photoEffectScopedRepository.getAppliedEffects().takeIf { it.isNotEmpty() }

    private val disposables = CompositeDisposable()

    fun showCropPicker(imageEffectOption: ImageEffectOption) {
        titleResSubject.accept(imageEffectOption.nameResId)
        // Throws if start() has not yet set the preview panel.
        currentPreviewWidget.value!!.pressedState.accept(false)
        toolBarStateSubject.accept(EffectType.CropPicker)
    }

    fun showSubPanel(
        imageEffectOption: ImageEffectOption,
        imageEffect: ImageEffect?,
        toolBarState: EffectType,
    ) {
        titleResSubject.accept(imageEffectOption.nameResId)
        val effectName = imageEffect?.name
        // For example, a null imageEffect gives restoreSelectedFilter(null, 0); only the LUT and
        // overlay states restore a selection, other states just switch the toolbar.
        val effectIntensity = if (effectName == null || imageEffect == null) 0 else imageEffect.intensity
        when (toolBarState) {
            EffectType.LUTFilter -> lutFilterPanel
            EffectType.OverlayFilter -> overlayFilterPanel
            else -> null
        }?.restoreSelectedFilter(effectName, effectIntensity)
        toolBarStateSubject.accept(toolBarState)
    }

    fun showAlroVia(imageEffectOption: ImageEffectOption) {
        // When offline the toolbar stays as it is and backPressSubject fires instead.
        if (phoneStatusRepository.isConnected().not()) {
            showNoNetworkConnection()
            return
        }
        alroViaPanel.setPreviewBitmap(image.previewBitmap)
        titleResSubject.accept(imageEffectOption.nameResId)
        toolBarStateSubject.accept(EffectType.AlroVia)
    }

    fun switchToSlider(effect: Effect) {
        titleResSubject.accept(effect.priority)
        val appliedValue = photoEffectScopedRepository.findAppliedEffect(effect.id)
        // With no applied entry for effect.id, the slider opens at effect.defaultIntensity.
        val currentValue = appliedValue?.intensity ?: effect.defaultIntensity
        toolBar.setEffect(effect, currentValue)
        toolBar.sliderEnabled = true
        toolBarStateSubject.accept(EffectType.Slider)
    }

    private fun applyEffect(effect: Effect, intensity: Int) {
        // Filter effects are routed by filterType; an Effect that is neither PhotoAdjustment nor
        // FilterEffect changes nothing.
        when (effect) {
            is PhotoAdjustment -> applyNonFilterEffect(effect, intensity)
            is FilterEffect -> {
                if (effect.filterType == FilterType.LUT) applyLUTEffect(
                    effect,
                    intensity
                ) else applyOverlayEffect(effect, intensity)
            }
        }
    }

    private fun applyNonFilterEffect(effect: PhotoAdjustment, intensity: Int) {
        image.applyEffect(effect, intensity)
        photoEffectScopedRepository.applyAdjustment(effect, intensity)
    }

    private fun applyLUTEffect(effect: FilterEffect?, intensity: Int) {
        // A null effect and zero intensity both mean removal: dragging the slider to 0 clears the
        // LUT entry and resets the image rather than applying intensity 0.
        if (effect == null || intensity == 0) {
            photoEffectScopedRepository.clearLutEffect()
            image.reset()
        } else {
            photoEffectScopedRepository.applyLutEffect(effect, intensity)
            image.applyEffect(effect, intensity)
        }
    }

    private fun applyOverlayEffect(effect: FilterEffect?, intensity: Int) {
        if (effect == null || intensity == 0) {
            photoEffectScopedRepository.clearOverlayEffect()
            // Overlay removal calls image.reload() where LUT removal calls image.reset().
            image.reload()
        } else {
            photoEffectScopedRepository.applyOverlayEffect(effect, intensity)
            image.applyEffect(effect, intensity)
        }
    }

    private fun updateLoadingState(loadingState: EffectLoadState) {
        loadingStateSubject.onNext(loadingState)
    }

    private fun emptyEditResult(): EffectResult {
        // Reports only the applied effects, with no file path or size.
        return EffectResult(appliedEffects = currentEffects)
    }

    private fun currentEditResult(): EffectResult {
        val file: File = image.file
        val size: CBSize = image.size
        return EffectResult(
            file.absolutePath, currentEffects,
            size.width, size.height
        )
    }

    // Null when nothing changed; the image file is only reported after a crop or a magic effect
    private fun buildEditResult(
        isCropChanged: Boolean,
        isEffectChanged: Boolean,
        selectedAlroViaId: String,
    ): EffectResult? {
        // Any id other than "Original" counts as a change. Example: crop unchanged, effects
        // changed and id "Original" gives emptyEditResult(); a changed crop or another id gives
        // currentEditResult() with path and size.
        val isAlroVia = selectedAlroViaId != "Original"
        return when {
            isCropChanged || isEffectChanged || isAlroVia -> when {
                isCropChanged || isAlroVia -> currentEditResult()
                else -> emptyEditResult()
            }

            else -> null
        }
    }

    private fun showNoNetworkConnection() {
        backPressSubject.accept(Unit)
    }

    private fun showVipPurchaseDialog(effectName: String) {
        effectNameSubject.accept(effectName)
    }

    fun start() {
        // Seeds the repository before any panel or stream below subscribes.
        photoEffectScopedRepository.initializeEffects(initialFendaVio)
        val panel =
            EffectPanelViewModel(eventSender, photoEffectScopedRepository, misaRoRepo, image)
        // Its dismiss handler is bound before the panel is published to currentPreviewWidget.
        bindPreviewWidget(panel)
        panel.subscribePressedState()
        currentPreviewWidget.accept(panel)
        toolBar.subscribeStreams()
        lutFilterPanel.subscribeFilterUiModels()
        overlayFilterPanel.subscribeFilterUiModels()
        previewWidget.reset()
        cropPanel.start()
        alroViaPanel.start()

        // Each slider emission is applied first; adjustments then return to the main menu, sending
        // finishEffectEdit only when isNew, while filters return to their own filter list with its
        // title.
        toolBar.sliderStateRelay
            .subscribe { (effect, intensity, isNew) ->
                applyEffect(effect, intensity)
                when (effect) {
                    is PhotoAdjustment -> {
                        if (isNew) eventSender.finishEffectEdit(effect.id, "", "")
                        resetToolBarState()
                    }

                    is FilterEffect -> if (effect.filterType == FilterType.LUT) {
                        setToolBarState(EffectResIds.lutFilterTitle, EffectType.LUTFilter)
                    } else {
                        setToolBarState(EffectResIds.overlayFilterTitle, EffectType.OverlayFilter)
                    }
                }
            }
            .addTo(disposables)

        cropPanel.changed
            .subscribe { isChanged ->
                currentPreviewWidget.value!!.pressedState.accept(true)
                resetToolBarState()
                if (isChanged) {
                    effectChangedSubject.onNext(true)
                    eventSender.finishEffectEdit("crop", "", "")
                }
            }.addTo(disposables)

        applyTrigger
            .doOnEach { loadingStateSubject.onNext(EffectLoadState.Loading) }
            .withLatestFrom(misaRoRepo.observeEffectName()) { _, selectedAlroViaId ->
                val isCropChanged = effectChangedSubject.value ?: false
                // Set comparison ignores order and duplicates, so reordering the same effects is
                // not a change.
                val isEffectChanged = initialFendaVio?.toSet() != currentEffects?.toSet()
                Triple(isCropChanged, isEffectChanged, selectedAlroViaId)
            }.observeIoObservable()
            .map { (isCropChanged, isEffectChanged, selectedAlroViaId) ->
                Opt(buildEditResult(isCropChanged, isEffectChanged, selectedAlroViaId))
            }.subscribe({
                loadingStateSubject.onNext(EffectLoadState.None)
                eventSender.closeEffectEditor()
                // A built result goes to cropResults; a null one, meaning nothing changed, closes
                // the editor through dismissSignal.
                it.fold({ showResult -> cropResults.accept(showResult) }, {
                    dismissSignal.accept(
                        Unit
                    )
                })
            }, {
                loadingStateSubject.onNext(EffectLoadState.None)
                eventSender.closeEffectEditor()
                // On error the exception is recorded and EffectResult.failure() is still sent to
                // cropResults.
                recordException(it)
                cropResults.accept(EffectResult.failure())
            }).addTo(disposables)

        // Closing without apply skips result building and only dismisses.
        finishSubject.subscribe {
            eventSender.closeEffectEditor()
            dismissSignal.accept(Unit)
        }.addTo(disposables)

        bindLutFilterEvents()
        bindOverlayFilterEvents()
        bindAlroViaEvents()
    }

    private fun bindPreviewWidget(panel: EffectPanelViewModel) {
        // Dismissing the preview discards all edits: editor, repository, AlroVia selection and
        // crop flag are reset together.
        panel.dismissSubject
            .subscribe {
                image.cancel()
                photoEffectScopedRepository.resetAppliedEffects()
                misaRoRepo.reset()
                effectChangedSubject.onNext(false)
            }
            .addTo(disposables)

        toolBarStateSubject.subscribe {
            // Each toolbar state maps to one editor mode, and the three effect sub-states share
            // EditMode.EFFECT.
            image.setMode(when (it) {
                EffectType.Effect -> EditMode.DEFAULT
                EffectType.OverlayFilter, EffectType.LUTFilter, EffectType.Slider -> EditMode.EFFECT
                EffectType.CropPicker -> EditMode.CROP
                EffectType.AlroVia -> EditMode.STYLE_TRANSFER
            })
        }.addTo(disposables)
    }

    private fun bindLutFilterEvents() {
        lutFilterPanel.applyRelay.subscribe { resetToolBarState() }.addTo(disposables)
    }

    private fun bindOverlayFilterEvents() {
        overlayFilterPanel.applyRelay.subscribe { resetToolBarState() }.addTo(disposables)
    }

    private fun bindAlroViaEvents() {
        alroViaPanel.observeBack().subscribe { resetToolBarState() }.addTo(disposables)
    }

    /**
     * The slider is disabled on every exit from it, both here and in setToolBarState.
     */
    private fun resetToolBarState() {
        toolBar.sliderEnabled = false
        titleResSubject.accept(defaultTitleRes)
        toolBarStateSubject.accept(EffectType.Effect)
    }

    private fun setToolBarState(titleResId: Int, toolBarState: EffectType) {
        toolBar.sliderEnabled = false
        titleResSubject.accept(titleResId)
        toolBarStateSubject.accept(toolBarState)
    }

    fun stop() {
        // clear(), unlike dispose(), leaves the composite usable, so a later start() can subscribe
        // again.
        disposables.clear()
        // The ?. skips this when no panel was ever set.
        currentPreviewWidget.value?.clearDisposables()

        lutFilterPanel.clearSubscriptions()
        overlayFilterPanel.clearSubscriptions()
        // previewWidget is lazy, so reading it here creates it if start() never did.
        previewWidget.clearDisposables()
        toolBar.clear()
        cropPanel.stop()
        alroViaPanel.stop()
        photoEffectScopedRepository.clearSubscriptions()
    }

}
