/*
 * Presents generated layout options for the current collage and applies whichever one gets
 * selected. On start, the picker model starts, selections are observed, a generator pushes option
 * lists into collageOptionsSubject, which feeds the model, and the first valid list may preselect
 * an option. A selected option becomes a diff command against the widget's collage, which is
 * merged into the presenter's commands. Subscriptions end at stopSignal or live in disposables.
 * Stop sends the tracking events and clears them.
 */
package com.garviria.renrenex.editor.layoutpicker.domain

import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.editor.layoutpicker.fastmode.CollageAccessLevel
import com.garviria.renrenex.editor.layoutpicker.fastmode.ColorPaletteSource
import com.garviria.renrenex.editor.layoutpicker.fastmode.LayoutCollageGenerator
import com.garviria.renrenex.editor.layoutpicker.fastmode.LayoutOption
import com.garviria.renrenex.editor.layoutpicker.fastmode.SelectedCollageOption
import com.garviria.renrenex.editor.layoutpicker.fastmode.gridalgo.MultiFaceRoiPhotoOptionGenerator
import com.garviria.renrenex.editor.manipulator.diffCollages
import com.garviria.renrenex.editor.pickers.PickerPresenter
import com.garviria.renrenex.editor.protocol.StateProvider
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.model.CanvasSize
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.pickers.animation.util.identifierForEvent
import com.garviria.util.config.ExceptionConsts.CBServerMaintenanceException
import com.garviria.util.debug.checkTag
import com.garviria.util.debug.logError
import com.garviria.util.debug.recordException
import com.garviria.util.rxutil.mapNotNull
import com.garviria.util.rxutil.observeComputationObservable
import com.garviria.util.rxutil.runAfterDelay
import com.garviria.util.rxutil.subscribeCompletableUntil
import com.garviria.util.rxutil.subscribeIoCompletable
import com.garviria.util.rxutil.subscribeIoObservable
import com.garviria.util.rxutil.subscribeUntil
import app.animation.PageAnimationModel
import app.scrap.LayoutPreset
import app.scrap.LayoutType
import app.session.EditorSession
import connectivity.NetworkState
import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject

/**
 * The default autoPickerWidget reads from the same collageOptionsSubject that generateOptions
 * pushes into, so a custom widget sees generated options only if it is built on that subject.
 */
class AutoPicker(
    private val drasaLorWidget: DrasaLorWidget,
    pickerContainer: StateProvider,
    private val generationContext: ColorPaletteSource,
    private val isFromFastCreation: Boolean,
    private val collageOptionGeneratorFactory: LayoutCollageGenerator,
    phoneStatusRepository: NetworkState,
    private val collageOptionsSubject: BehaviorSubject<List<LayoutOption>> = BehaviorSubject.create(),
    val autoPickerWidget: FastModeLayoutPickerModel =
        FastModeLayoutPickerModel(
            collageOptionsSubject,
            phoneStatusRepository
        )
) : PickerPresenter(pickerContainer, autoPickerWidget) {

    /**
     * Holds the generation and first-option subscriptions. It is cleared, not disposed, so a later
     * start can add new ones.
     */
    private val disposables = CompositeDisposable()

    /**
     * Null when the widget has not yet reported whether the collage is empty, when it is empty, or
     * in fast creation. Otherwise it is the widget's current collage, which the generator starts
     * from.
     */
    private val baseCollage: Collage?
        get() {
            val isCollageEmpty = drasaLorWidget.collageEmpty.valueOrNull ?: return null

            return if (isCollageEmpty || isFromFastCreation) {
                null
            } else {
                drasaLorWidget.collageProvider.collage
            }
        }

    /**
     * VIP-only options only prompt the VIP bundle and are never applied. Any other option is
     * highlighted and applied, then has its animation handled and its recipe name recorded.
     */
    private fun observeSelectedOption(autoPickerWidget: FastModeLayoutPickerModel) {
        autoPickerWidget.selectionObservable.observeComputationObservable().subscribeUntil(stopSignal) {
            val selected = it.valueOrNull ?: return@subscribeUntil
            val option = selected.collageOption

            if (option.vipTemplateAccessibility == CollageAccessLevel.VipOnly) {
                trackFastMode()
                return@subscribeUntil
            }

            selectOption(autoPickerWidget, selected)
            applyCollage(option.collage)

            // Premium recipes reapply the page animation of the collage as it stands after
            // applyCollage. Other options get their animations cleared.
            if (option.isPremiumRecipe()) {
                setPageAnimation(drasaLorWidget.collage.pageAnimation)
            } else {
                finishEditing()
            }

            if (option.type == LayoutPreset.MultipleRoi) {
                // The ROI update is scheduled for later rather than run inside this handler.
                runAfterDelay(100) {
                    MultiFaceRoiPhotoOptionGenerator.updateScrapRois(drasaLorWidget.collageProvider)
                }
            }

            logOptionSelected(option)
        }
    }

    /**
     * Diffs the current collage against a copy of the option's collage, runs the command on the
     * current collage, then merges it into the presenter's commands and resets the title to null.
     */
    private fun applyCollage(collage: Collage) {
        val originalCollage = drasaLorWidget.collage
        val command = diffCollages(originalCollage, collage.copy(), true, true)
        command.doo(originalCollage)
        commands.update { it.merge(command) }
        drasaLorWidget.title = null
    }

    private fun generateOptions(generationContext: ColorPaletteSource) {
        // cancel any previous generation
        disposables.clear()

        val collection = collageOptionGeneratorFactory
                .createCollageGenerator(generationContext.collageConfig, baseCollage)
                .observeCollageOptions(generationContext, stopSignal)
                .subscribeIoObservable().subscribe(
            {
                collageOptionsSubject.onNext(it)
            },
            {
                // busyState becomes true only for a maintenance error, which is logged. Any other
                // error is recorded and leaves busyState false.
                autoPickerWidget.busyState.value = it is CBServerMaintenanceException
                if (it is CBServerMaintenanceException) {
                    logError(TAG, "failed to generate options", t = it)
                } else {
                    recordException(it)
                }
            }
        )
        collection.addTo(disposables)
    }

    /**
     * Takes only the first list whose first option has collectionIndex 0 and a valid thumbnail. In
     * fast creation a non-snapshot option is preselected via selectCollage. Otherwise only a
     * snapshot option is preselected, via selectOption. Any other case selects nothing.
     */
    private fun observeFirstOptions() {
        collageOptionsSubject
            .mapNotNull {
                val firstOption = it.firstOrNull()
                if (firstOption == null || firstOption.collectionIndex != 0 || !firstOption.isThumbUrlValid()) {
                    return@mapNotNull null
                }
                firstOption
            }
            .firstElement()
            .subscribe { collageOption ->
                if (isFromFastCreation &&
                    collageOption.layoutAlgorithm != LayoutType.SnapshotLayoutType
                ) {
                    // preselect the first option for fast creation
                    autoPickerWidget.selectCollage(collageOption, false)
                } else if (
                    !isFromFastCreation &&
                    collageOption.layoutAlgorithm == LayoutType.SnapshotLayoutType
                ) {
                    // preselect the first option if it uses the snapshot layout
                    autoPickerWidget.selectOption(collageOption)
                }
            }
            .addTo(disposables)
    }

    private fun selectOption(
        widget: FastModeLayoutPickerModel,
        selected: SelectedCollageOption
    ) {
        widget.selectIndex(widget.indexOfOption(selected.collageOption))
    }

    private fun setPageAnimation(pageAnimation: PageAnimationModel?) {
        drasaLorWidget.collageProvider.applyPageAnimation(pageAnimation)
    }

    private fun trackFastMode() {
        drasaLorWidget.manipulatorProvider.promptVipBundle(EntryPoint.FastMode)
    }

    private fun logOptionSelected(option: LayoutOption) {
        // Stores the recipe name on the shared editor session instance.
        EditorSession.getInstance().recipeName = option.templateRecipeName
    }

    private fun finishEditing() {
        drasaLorWidget.collageProvider.clearAnimations()
    }

    /**
     * sends the tracking events for the picker when it stops
     */
    private fun trackOptionSelected() {
        // The browse event is sent only when a max position was reached. The selection event needs
        // a user-made selection; its mode is full when the selection is locked and half otherwise,
        // and missing animation or decoration values are sent as the string null.
        if (autoPickerWidget.hasMaxReachedPosition()) {
            drasaLorWidget.eventSender.browseFastModeOutput(autoPickerWidget.maxReachedPosition.toString())
        }
        val collage = autoPickerWidget.selectedCollage ?: return
        val option = collage.collageOption
        val canvasSize = CanvasSize.forSize(option.collage.size).label
        val selectionMode = if (autoPickerWidget.isSelectionLocked()) "full" else "half"
        if (collage.fromUser) {
            drasaLorWidget.eventSender.selectFastModeOutput(
                option.layoutAlgorithm.eventName,
                option.type.eventName,
                selectionMode,
                canvasSize,
                option.outputOrder.toString(),
                option.collage.pageAnimation?.identifierForEvent() ?: "null",
                option.joinDecorationValues() ?: "null",
                option.templateRecipeName
            )
        }
    }

    /**
     * reapplies the page animation of the selected option
     */
    fun generateFromCurrentOption() {
        // The animation is read on the calling thread, and applying it goes through
        // subscribeIoCompletable until stopSignal.
        val pageAnimationModel = autoPickerWidget.getSelectedOption()?.collage?.pageAnimation
        Completable.fromCallable {
            drasaLorWidget.collageProvider.applyPageAnimation(pageAnimationModel)
        }
            .subscribeIoCompletable()
            .subscribeCompletableUntil(stopSignal)
    }

    fun dismiss() {
        finishEditing()
    }

    /**
     * The selection observer ends at stopSignal instead of living in disposables, so clearing in
     * generateOptions leaves it running.
     */
    override fun start() {
        autoPickerWidget.start()
        observeSelectedOption(autoPickerWidget)
        generateOptions(generationContext)
        observeFirstOptions()
    }

    override fun stop() {
        // Animations are cleared and tracking is sent before the subscriptions are cleared.
        super.stop()
        finishEditing()
        trackOptionSelected()
        disposables.clear()
    }

    companion object {
        private val TAG = checkTag("AutoPicker")
    }
}
