/*
 * Runs a tabbed layout picker in the editor, with one sub-picker per LayoutType (Grid, Auto,
 * Template, CanvasSize), all sharing one TabPickerContainer. start registers with the widget, puts
 * the tab container on the picker container's state, builds and starts the sub-pickers through
 * PickerFactory, then wires Rx subscriptions that all end when stop completes stopSignal. Tab
 * changes from tabModel.tabSubject swap which sub-picker is shown. Sub-picker selections drive the
 * drag bar and send analytics through eventSender. Dismiss, confirm, refresh, a non-empty current
 * widget or an added ReplaceManipulator stops the whole controller.
 */
package com.garviria.renrenex.editor.layoutpicker.domain

import app.session.EditorSession
import collage.CollageScrap
import com.garviria.renrenex.editor.layoutpicker.fastmode.ColorPaletteSource
import com.garviria.renrenex.editor.layoutpicker.fastmode.LayoutOption
import com.garviria.renrenex.editor.layoutpicker.fastmode.SelectedCollageOption
import com.garviria.renrenex.editor.layoutpicker.fastmode.utils.sendOpenAutoPickerEvent
import com.garviria.renrenex.editor.manipulator.executor.ReplaceManipulator
import com.garviria.renrenex.editor.protocol.CommandController
import com.garviria.renrenex.editor.protocol.CommandTool
import com.garviria.renrenex.editor.protocol.EditorTool
import com.garviria.renrenex.editor.protocol.PropertyWriter
import com.garviria.renrenex.editor.protocol.Scribable
import com.garviria.renrenex.editor.protocol.StateProvider
import com.garviria.renrenex.editor.templatepicker.domain.TemplatePickerManipulator
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.EmptyPresenters
import com.garviria.renrenex.model.CanvasSize
import com.garviria.renrenex.pickers.animation.util.identifierForEvent
import com.garviria.util.rxutil.Opt
import com.garviria.util.rxutil.mapNotNull
import com.garviria.util.rxutil.subscribeUntil
import com.garviria.util.rxutil.toUnit
import com.garviria.widget.view.dragbar.DragState
import domain.event.DomainEvent
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

internal class LayoutPickerController(
    private val drasaLorWidget: DrasaLorWidget,
    private val pickerContainer: StateProvider,
    private val manipulatorProvider: PickerFactory,
    private val generationContext: ColorPaletteSource,
    startingTab: LayoutType,
    private val isFromFastCreation: Boolean,
) : EditorTool(), Scribable {
    companion object

    /**
     * Shared by every sub-picker as its container; it owns the tab selection subject, the drag bar
     * and the refresh subject, and starts on the given tab.
     */
    private val tabModel: TabPickerContainer = TabPickerContainer(startingTab, isFromFastCreation)
    /**
     * Filled only by setupManipulators. Before start it is empty, so every lookup returns null and
     * the forwarded calls are skipped.
     */
    private val manipulators: MutableMap<LayoutType, CommandTool> = mutableMapOf()
    /**
     * The tab last handled by the tab subscription. It is updated only after the show/hide swap,
     * so during the swap it still names the outgoing tab.
     */
    private var currentTab: LayoutType = startingTab

    /**
     * Forwards only to the current tab's sub-picker, and does nothing before setup.
     */
    override fun onDeactivate() {
        manipulators[currentTab]?.onDeactivate()
    }

    /**
     * Returns true on every path, so back is always consumed here. If the sub-picker does not
     * claim it, the drag bar gets it, and a dismiss event from "preview" is logged only when
     * handleBack reports it acted.
     */
    override fun isBlocking(): Boolean {
        // the current tab's manipulator gets the first chance to handle it
        if (manipulators[currentTab]?.isBlocking() == true) {
            return true
        }

        if (tabModel.dragBar.handleBack()) {
            trackEvent(from = "preview")
        }

        return true
    }

    override fun onActivate() {
    }

    override fun scribe(writer: PropertyWriter) {
        // The tab is written only when every LayoutType value has a sub-picker, so nothing is
        // written before setup.
        if (manipulators.isNotEmpty() && manipulators.size == LayoutType.values().size) {
            writer.writeString("tab", tabModel.tabSubject.value.toString())
        }
    }

    override fun start() {
        // When addManipulatorIfAbsent returns false, start does nothing further: no tab container,
        // sub-pickers or subscriptions are added.
        if (!drasaLorWidget.addManipulatorIfAbsent(this)) {
            return
        }

        drasaLorWidget.sendSignal(DomainEvent.Scrolled)

        pickerContainer.state.add(tabModel)
        tabModel.start()

        bindEvents()
        // A Redo signal is routed through isBlocking, so it acts like a back press on the picker.
        drasaLorWidget.signalSubject
            .filter(ShowPickerEventFilter)
            .subscribeUntil(stopSignal) {
                isBlocking()
            }

        // manipulator setup
        setupManipulators(manipulatorProvider)
        // Must follow setupManipulators, because onDeactivate looks up manipulators[currentTab],
        // which is empty before then. As in StrategyPicker, a picker's onDeactivate puts its
        // widget on the container's state (shows it) and onActivate takes it off.
        onDeactivate()
    }

    /**
     * The last step completes stopSignal, which ends every subscribeUntil subscription. Because of
     * this, stop can safely be reached from inside one of those subscriptions, as bindEvents does.
     */
    override fun stop() {
        tabModel.stop()
        manipulators.forEach { it.value.stop() }
        pickerContainer.state.remove(tabModel)
        drasaLorWidget.removeManipulator(this@LayoutPickerController)
        stopSignal.onComplete()
    }

    /**
     * The map must be filled before the bind and collect helpers below run, since they read
     * sub-pickers back out of it by tab or by type.
     */
    private fun setupManipulators(manipulatorProvider: PickerFactory) {
        val containerPickerManipulator: TorviVex = manipulatorProvider.createContainerPicker(pickerContainer = tabModel)

        val autoManipulator: AutoPicker = manipulatorProvider.createAutoPicker(
            pickerContainer = tabModel,
            generationContext = generationContext,
            isFromFastCreation = isFromFastCreation,
        )

        val templateManipulator: TemplatePickerManipulator = manipulatorProvider.createTemplatePicker(
            drasaLorWidget = drasaLorWidget,
            pickerContainer = tabModel
        )

        val layoutPicker: LayoutPickerPresenter = manipulatorProvider.createLayoutPicker(pickerContainer = tabModel)

        manipulators[LayoutType.Grid] = containerPickerManipulator
        manipulators[LayoutType.Auto] = autoManipulator
        manipulators[LayoutType.Template] = templateManipulator
        manipulators[LayoutType.CanvasSize] = layoutPicker

        bindAutoManipulator(autoManipulator = autoManipulator) // binds the auto manipulator state to the drag bar state

        manipulators.forEach {
            it.value.start()
        }

        // report the starting tab as opened
        navigateToTab(currentTab, from = "bar")

        // Example: switching from Grid to Auto logs the Auto open event with source "layout
        // picker", calls Grid's onActivate and Auto's onDeactivate, regenerates Auto from its
        // current option, then sets currentTab to Auto. Reselecting the current tab is ignored.
        tabModel.tabSubject.asObservable()
            .subscribeUntil(stopSignal) { selectedLayoutType ->
                if (selectedLayoutType !== currentTab) {
                    navigateToTab(selectedLayoutType)

                    // tab switching between different manipulators
                    val currentPicker: CommandTool? = manipulators[currentTab]
                    val targetPicker: CommandTool? = manipulators[selectedLayoutType]

                    // This mirrors start: the incoming tab gets onDeactivate, as the starting tab
                    // did.
                    currentPicker?.onActivate()
                    targetPicker?.onDeactivate()

                    // Leaving for any non-Auto tab dismisses the auto picker, even when the
                    // previous tab was not Auto.
                    when (selectedLayoutType) {
                        LayoutType.Auto -> autoManipulator.generateFromCurrentOption()
                        else -> autoManipulator.dismiss()
                    }

                    currentTab = selectedLayoutType
                }
            }

        bindItemSelected(itemSelectedSignals = collectItemSelectedSignals())

        bindManipulatorLinks()

        bindGridSliders(gridManipulator = containerPickerManipulator)

        subscribeSignals(signals = collectSelectionSignals())
    }

    /**
     * Roundness and border-size changes are merged as Unit. The 300 ms debounce turns one slider
     * drag into a single emission after the values settle. skip(1) drops the first settled
     * emission, and only changes made while Grid is the current tab toggle the drag bar.
     */
    private fun bindGridSliders(gridManipulator: TorviVex) {
        val pickerView = gridManipulator.torviVexWidget
        pickerView.roundness.asObservable()
            .map { }
            .mergeWith(
                pickerView.borderSize.asObservable().map { }
            )
            .debounce(300, TimeUnit.MILLISECONDS)
            .skip(1)
            .filter { currentTab == LayoutType.Grid }
            .subscribeUntil(stopSignal) {
                tabModel.dragBar.toggleHalf()
            }
    }

    private fun bindTemplateToAuto() {
        // If either sub-picker is missing or has another type, no link is made.
        val auto = manipulators[LayoutType.Auto] as? AutoPicker ?: return
        val template = manipulators[LayoutType.Template] as? TemplatePickerManipulator ?: return

        template.templateChangeSignal
            .subscribeUntil(stopSignal) {
                auto.autoPickerWidget.clearSelection()
            }
    }

    /**
     * Links both ways, so picking in Auto clears Template and changing Template clears Auto's
     * selection.
     */
    private fun bindManipulatorLinks() {
        bindAutoToTemplate()
        bindTemplateToAuto()
    }

    private fun bindAutoToTemplate() {
        val template = manipulators[LayoutType.Template] as? TemplatePickerManipulator ?: return
        val auto = manipulators[LayoutType.Auto] as? AutoPicker ?: return

        // Only user-made auto selections clear the template picker.
        auto.autoPickerWidget.selectionObservable
            .filter(TemplateModeReadyFilter)
            .subscribeUntil(stopSignal) {
                template.templatePickerWidget.clear()
            }
    }

    /**
     * Any item picked in any sub-picker toggles the drag bar's half state.
     */
    private fun bindItemSelected(itemSelectedSignals: List<Observable<Unit>>) {
        Observable.merge(itemSelectedSignals)
            .subscribeUntil(stopSignal) {
                tabModel.dragBar.toggleHalf()
            }
    }

    /**
     * Only Grid selections and Template feed events reach onMainSignal (see
     * collectSelectionSignals).
     */
    private fun subscribeSignals(signals: List<Observable<Unit>>) {
        val mergeSignal = Observable.merge(signals)
        mergeSignal
            .subscribeUntil(stopSignal) {
                tabModel.dragBar.onMainSignal()
            }
    }

    private fun bindAutoManipulator(autoManipulator: AutoPicker) {
        val dragBar = tabModel.dragBar
        // Expanded maps to "full" and Collapsed to "half". Other drag states are dropped, repeats
        // are removed and the first value is skipped.
        dragBar.states
            .mapNotNull {
                when (it) {
                    DragState.Expanded -> "full"
                    DragState.Collapsed -> "half"
                    else -> null
                }
            }
            .distinctUntilChanged()
            .skip(1) // skip init value
            .subscribeUntil(stopSignal) {
                // The lock works as a one-shot suppression: the first size change after locking
                // clears the lock and sends no size event.
                if (dragBar.isLocked) {
                    dragBar.isLocked = false
                } else {
                    drasaLorWidget.eventSender.changeLayoutPickerSize(size = it)
                }
                // Auto selection is locked while the picker is full. Example: Collapsed to
                // Expanded gives "full", so the lock is set to true.
                autoManipulator.autoPickerWidget.setSelectionLocked(it == "full")
            }

        // The initial lock follows isFromFastCreation, before any drag state change arrives.
        autoManipulator.autoPickerWidget.setSelectionLocked(isFromFastCreation)

        autoManipulator.autoPickerWidget.selectionObservable
            .filter(FastModeSelectionFilter)
            .subscribeUntil(stopSignal) { option ->
                val collageOption = option.valueOrNull?.collageOption ?: return@subscribeUntil

                // The mode is read from the drag bar at selection time, not from the last mapped
                // state.
                val mode = if (tabModel.dragBar.isOpen()) "full" else "half"
                logLayoutApplied(collageOption, mode)
            }
    }

    /**
     * Sends the fast-mode preview event. A missing animation or decoration is sent as the string
     * "null", and is_vip is always "false".
     */
    private fun logLayoutApplied(
        collageOption: LayoutOption,
        mode: String
    ) {
        val newCollageSize = CanvasSize.forSize(collageOption.collage.size)

        drasaLorWidget.eventSender.previewFastModeOutput(
            layout_algorithm = collageOption.layoutAlgorithm.eventName,
            type = collageOption.type.eventName,
            picker_size = mode,
            canvas = newCollageSize.label,
            order = collageOption.outputOrder.toString(),
            animation = collageOption.collage.animation?.identifierForEvent() ?: "null",
            is_vip = "false",
            decoration = collageOption.joinDecorationValues() ?: "null",
            recipe = collageOption.templateRecipeName
        )
    }

    private fun trackEvent(from: String) {
        drasaLorWidget.eventSender.apply {
            // Template id and recipe name are read from the EditorSession singleton at call time.
            selectTemplatePickerOutput(
                EditorSession.getInstance().templateId,
                EditorSession.getInstance().recipeName
            )
            dismissCollageMenu(from)
        }
    }

    /**
     * Any emission from the four merged sources stops the controller. Only the preview and refresh
     * paths log a dismissal first, with source "preview" or "checkmark".
     */
    private fun bindEvents() {
        Observable.merge(
            drasaLorWidget.signalSubject
                .filter(PreviewEventFilter)
                .doOnNext {
                    trackEvent(from = "preview")
                },
            drasaLorWidget.currentWidget.asObservable()
                .filter(NonDefaultFilter),
            tabModel.refreshSubject
                .doOnNext {
                    trackEvent(from = "checkmark")
                },
            drasaLorWidget.manipulators.observeAdded()
                .filter(ManipulatorExecutorFilter)
        )
            .subscribeUntil(stopSignal) {
                stop()
            }
    }

    /**
     * Only Grid and Template contribute. Auto and CanvasSize sub-pickers are skipped.
     */
    private fun collectSelectionSignals(): List<Observable<Unit>> {
        val allSignals = mutableListOf<Observable<Unit>>()

        manipulators.forEach {
            when (val manipulator = it.value) {
                is TorviVex -> {
                    allSignals.add(manipulator.torviVexWidget.selections.toUnit())
                }

                is TemplatePickerManipulator -> {
                    allSignals.add(manipulator.templatePickerWidget.mergedFeedEvents.toUnit())
                }
                else -> return@forEach
            }
        }

        return allSignals
    }

    /**
     * All four sub-picker types contribute, but Auto counts only user-made selections. The
     * template change signal is added as is, since it is already a Unit stream.
     */
    private fun collectItemSelectedSignals(): List<Observable<Unit>> {
        val allSignals = mutableListOf<Observable<Unit>>()

        manipulators.forEach {
            when (it.value) {
                is LayoutPickerPresenter ->
                    allSignals.add(it.value.let { presenter ->
                        presenter as LayoutPickerPresenter
                        presenter.canvasSizePickerWidget.observeCanvasSizes()
                    }.toUnit())

                is TorviVex ->
                    allSignals.add(it.value.let { manipulator ->
                        manipulator as TorviVex
                        manipulator.torviVexWidget.selections
                    }.toUnit())

                is AutoPicker ->
                    allSignals.add(it.value.let { manipulator ->
                        manipulator as AutoPicker
                        manipulator.autoPickerWidget.selectionObservable
                            .filter(FastModeReadyFilter)
                    }.toUnit())

                is TemplatePickerManipulator ->
                    allSignals.add((it.value as TemplatePickerManipulator).templateChangeSignal)

                else -> return@forEach
            }
        }

        return allSignals
    }

    /**
     * The Template event takes no source, so from only affects the CanvasSize and Grid events. Any
     * other LayoutType value sends nothing.
     */
    private fun navigateToTab(
        selectedLayoutType: LayoutType,
        from: String = "layout picker"
    ) {
        when (selectedLayoutType) {
            LayoutType.Auto -> {
                drasaLorWidget.eventSender.sendOpenAutoPickerEvent(drasaLorWidget)
            }

            LayoutType.CanvasSize -> {
                drasaLorWidget.eventSender.openCanvasPicker(from = from)
            }

            LayoutType.Grid -> {
                drasaLorWidget.eventSender.openTorviVex(from = from)
            }

            LayoutType.Template -> {
                drasaLorWidget.eventSender.openTemplatePicker()
            }

            else -> return
        }
    }

    /**
     * Passes only widgets other than the shared empty presenter, so showing any real widget stops
     * the picker.
     */
    private object NonDefaultFilter : (CollageScrap) -> Boolean {
        override fun invoke(it: CollageScrap): Boolean = it != EmptyPresenters.emptyPresenter
    }

    /**
     * Dismissed and Confirmed both count as leaving the picker through the preview.
     */
    private object PreviewEventFilter : (DomainEvent) -> Boolean {
        override fun invoke(event: DomainEvent): Boolean {
            return event is DomainEvent.Dismissed || event is DomainEvent.Confirmed
        }
    }

    /**
     * An empty Opt counts as not from the user, so only user-made selections pass.
     */
    private object FastModeReadyFilter : (Opt<SelectedCollageOption>) -> Boolean {
        override fun invoke(optional: Opt<SelectedCollageOption>): Boolean {
            return optional.valueOrNull?.fromUser ?: false
        }
    }

    /**
     * Only adding a ReplaceManipulator to the widget stops this picker.
     */
    private object ManipulatorExecutorFilter : (CommandController) -> Boolean {
        override fun invoke(executor: CommandController): Boolean = executor is ReplaceManipulator
    }

    /**
     * Only Redo events pass.
     */
    private object ShowPickerEventFilter : (DomainEvent) -> Boolean {
        override fun invoke(it: DomainEvent): Boolean = it is DomainEvent.Redo
    }

    /**
     * Passes user-made selections only, so generated options are not logged.
     */
    private object FastModeSelectionFilter : (Opt<SelectedCollageOption>) -> Boolean {
        override fun invoke(optional: Opt<SelectedCollageOption>): Boolean {
            return optional.valueOrNull?.fromUser ?: false
        }
    }

    /**
     * Passes user-made selections only, so programmatic auto selections leave the template picker
     * untouched.
     */
    private object TemplateModeReadyFilter : (Opt<SelectedCollageOption>) -> Boolean {
        override fun invoke(optional: Opt<SelectedCollageOption>): Boolean {
            return optional.valueOrNull?.fromUser ?: false
        }
    }
}
